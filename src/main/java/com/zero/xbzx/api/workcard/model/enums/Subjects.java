package com.zero.xbzx.api.workcard.model.enums;

/**
 * Subjects, keyed by the two-character code that follows the stage code in a subject value
 * ("21302" → stage "213", subject "02" 数学).
 */
public enum Subjects {
    语文("01"),
    数学("02"),
    英语("03"),
    物理("04"),
    化学("05"),
    生物("06"),
    政治("07"),
    历史("08"),
    地理("09"),
    科学("10");

    private final String value;

    Subjects(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /** The subject with this code, or null. */
    public static Subjects getSubject(String value) {
        for (Subjects subject : values()) {
            if (subject.value.equals(value)) {
                return subject;
            }
        }
        return null;
    }
}
