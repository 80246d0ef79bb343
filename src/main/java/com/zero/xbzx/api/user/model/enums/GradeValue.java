package com.zero.xbzx.api.user.model.enums;

/**
 * School stages. An education code ({@link Grade}) starts with the three-character code of its
 * stage, e.g. "2132" (初二) belongs to "213" (初中).
 */
public enum GradeValue {
    小学("212"),
    初中("213"),
    高中("214");

    private final String value;

    GradeValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /** The stage with this three-character code, or null. */
    public static GradeValue getGrade(String value) {
        for (GradeValue stage : values()) {
            if (stage.value.equals(value)) {
                return stage;
            }
        }
        return null;
    }

    /** The name of the stage with this code ("初中"), or null. */
    public static String getGradeName(String value) {
        GradeValue stage = getGrade(value);
        return stage == null ? null : stage.name();
    }
}
