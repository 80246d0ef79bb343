package com.zero.xbzx.api.user.model.enums;

/**
 * Subjects of a stage, keyed by the stage code ({@link GradeValue}) followed by the subject code
 * ({@link com.zero.xbzx.api.workcard.model.enums.Subjects}), e.g. "21302" is 初中数学.
 */
public enum GradeAndSubject {
    小学语文("21201"),
    小学数学("21202"),
    小学英语("21203"),
    小学科学("21210"),
    初中语文("21301"),
    初中数学("21302"),
    初中英语("21303"),
    初中物理("21304"),
    初中化学("21305"),
    初中生物("21306"),
    初中政治("21307"),
    初中历史("21308"),
    初中地理("21309"),
    高中语文("21401"),
    高中数学("21402"),
    高中英语("21403"),
    高中物理("21404"),
    高中化学("21405"),
    高中生物("21406"),
    高中政治("21407"),
    高中历史("21408"),
    高中地理("21409");

    private final String value;

    GradeAndSubject(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /** The stage subject with this code, or null. */
    public static GradeAndSubject getSubject(String value) {
        for (GradeAndSubject subject : values()) {
            if (subject.value.equals(value)) {
                return subject;
            }
        }
        return null;
    }

    /** The name of the stage subject with this code ("初中数学"), or null. */
    public static String getSubjectName(String value) {
        GradeAndSubject subject = getSubject(value);
        return subject == null ? null : subject.name();
    }
}
