/*
 * Plain serializable result holder filled field by field through its setters; no value is checked
 * or derived.
 */
package com.zero.xbzx.api.chat.model.entities;

import java.io.Serializable;

/**
 * What asking a question returned: the new question group, its subject and the teacher (if one was chosen)
 * with the price to pay.
 */
public class AskResult implements Serializable {
    private static final long serialVersionUID = 1L;

    private String groupId;
    private String subjectvalue;
    /**
     * The teacher fields have no default and stay null unless a setter fills them.
     */
    private String teacherName;
    private String teacherUsername;
    /**
     * Primitive long, so an absent price reads as 0; this class does not fix a unit.
     */
    private long price;

    public AskResult() {
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getSubjectvalue() {
        return subjectvalue;
    }

    public void setSubjectvalue(String subjectvalue) {
        this.subjectvalue = subjectvalue;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    public String getTeacherUsername() {
        return teacherUsername;
    }

    public void setTeacherUsername(String teacherUsername) {
        this.teacherUsername = teacherUsername;
    }

    public long getPrice() {
        return price;
    }

    public void setPrice(long price) {
        this.price = price;
    }

}
