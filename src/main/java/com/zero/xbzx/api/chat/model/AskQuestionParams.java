/*
 * A serializable holder for the inputs to one question, filled through setters and read back
 * through getters. It checks nothing, so any field may be null. imageUrls stays a single string
 * that readers must split themselves.
 */
package com.zero.xbzx.api.chat.model;

import java.io.Serializable;

/**
 * The question being asked (subject, grade, answer method, text, comma-joined image URLs, chosen teacher).
 */
public class AskQuestionParams implements Serializable {
    private static final long serialVersionUID = 1L;

    private String subjectvalue;
    private String education;
    private String method;
    private String description;
    /**
     * A single string rather than a list. Two images give a value such as "u1,u2", and splitting
     * it on commas returns the URLs in order.
     */
    private String imageUrls;
    /**
     * Null when no teacher was chosen, since nothing assigns it a default.
     */
    private String teacherUsername;

    public AskQuestionParams() {
    }

    public String getSubjectvalue() {
        return subjectvalue;
    }

    public void setSubjectvalue(String subjectvalue) {
        this.subjectvalue = subjectvalue;
    }

    public String getEducation() {
        return education;
    }

    public void setEducation(String education) {
        this.education = education;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImageUrls() {
        return imageUrls;
    }

    public void setImageUrls(String imageUrls) {
        this.imageUrls = imageUrls;
    }

    public String getTeacherUsername() {
        return teacherUsername;
    }

    public void setTeacherUsername(String teacherUsername) {
        this.teacherUsername = teacherUsername;
    }

}
