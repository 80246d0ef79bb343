package com.zero.xbzx.api.workcard.model.enums;

/** States of a homework-correction order (RemarksGroup.status holds the number as an int). */
public enum RemarksStatus {
    待批阅("0"),
    批阅中("1"),
    已提交批阅("2"),
    作业疑问("3"),
    提交修正("4"),
    完成("5"),
    超时完成("6"),
    申请退款("7"),
    已退款("8"),
    驳回退款("9");

    private final String status;

    RemarksStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }

    /** The name of the state with this number ("完成"), or null. */
    public static String getStatusName(int status) {
        String value = String.valueOf(status);
        for (RemarksStatus state : values()) {
            if (state.status.equals(value)) {
                return state.name();
            }
        }
        return null;
    }
}
