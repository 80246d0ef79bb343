package com.zero.xbzx.api.studygroup.model;

import java.io.Serializable;

/**
 * A reward step of the challenge: count free question cards after day days.
 */
public class PhaseAwards implements Serializable {
    private static final long serialVersionUID = 1L;

    private Integer day;
    private Integer count;

    public PhaseAwards() {
    }

    public Integer getDay() {
        return day;
    }

    public void setDay(Integer day) {
        this.day = day;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

}
