package com.zero.xbzx.api.user.model.enums;

/**
 * Grades, keyed by the education code the server and UserPrefs store (UserPrefs' default "2122"
 * is 二年级). The first three characters are the {@link GradeValue} stage, the last the year.
 */
public enum Grade {
    一年级("2121"),
    二年级("2122"),
    三年级("2123"),
    四年级("2124"),
    五年级("2125"),
    六年级("2126"),
    初一("2131"),
    初二("2132"),
    初三("2133"),
    高一("2141"),
    高二("2142"),
    高三("2143");

    private final String value;

    Grade(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /** The display name, which is the constant's name. */
    public String getName() {
        return name();
    }

    /** The grade with this education code, or null. */
    public static Grade getGrade(String value) {
        for (Grade grade : values()) {
            if (grade.value.equals(value)) {
                return grade;
            }
        }
        return null;
    }

    /** The name of the grade with this education code ("初二"), or null. */
    public static String getGradeName(String value) {
        Grade grade = getGrade(value);
        return grade == null ? null : grade.name();
    }
}
