/*
 * Holds one rating entry as a serializable bean. Every field is a reference or boxed type, so any
 * of them can be null when it was never set. Values are stored and returned unchanged, with no
 * range check on star and no rule linking the anonymous flag to the name fields.
 */
package com.zero.xbzx.api.studygroup.model.chat;

import java.io.Serializable;

/**
 * A student's rating of a teacher as shown on the teacher page.
 */
public class EvaluateInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String fromUser;
    private String nickname;
    private String subject;
    /**
     * A Float rather than an int, so a fractional rating such as 4.5 keeps its fraction; unboxing
     * a null star into a float throws NullPointerException.
     */
    private Float star;
    private String evaluation;
    private String remark;
    private String features;
    /**
     * A Boolean rather than a boolean, so null, true and false are three distinct states, and if
     * (getAnonymous()) throws when the value is null.
     */
    private Boolean anonymous;
    private Long createTime;

    public EvaluateInfo() {
    }

    public String getFromUser() {
        return fromUser;
    }

    public void setFromUser(String fromUser) {
        this.fromUser = fromUser;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public Float getStar() {
        return star;
    }

    public void setStar(Float star) {
        this.star = star;
    }

    public String getEvaluation() {
        return evaluation;
    }

    public void setEvaluation(String evaluation) {
        this.evaluation = evaluation;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getFeatures() {
        return features;
    }

    public void setFeatures(String features) {
        this.features = features;
    }

    public Boolean getAnonymous() {
        return anonymous;
    }

    public void setAnonymous(Boolean anonymous) {
        this.anonymous = anonymous;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

}
