package com.zero.xbzx.api.workcard.model.enums;

/** The school stage a question card is for, looked up from a stage or education code. */
public enum PeopleRole {
    小学("212"),
    初中("213"),
    高中("214");

    private final String value;

    PeopleRole(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * The stage of a stage code ("213") or of an education code that starts with one ("2132"),
     * or null.
     */
    public static PeopleRole getPeople(String grade) {
        if (grade == null) {
            return null;
        }
        for (PeopleRole role : values()) {
            if (grade.startsWith(role.value)) {
                return role;
            }
        }
        return null;
    }
}
