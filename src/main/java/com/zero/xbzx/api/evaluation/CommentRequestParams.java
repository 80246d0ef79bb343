/*
 * Serializable holder used both ways by EvaluationApi: it is sent as the body of commentTeacher
 * and returned by getTeacherEvaluateResult, and AoGroup keeps one as teacherEval. Setters accept
 * any value, and the ranges in the class comment are not checked here.
 */
package com.zero.xbzx.api.evaluation;

import java.io.Serializable;

/**
 * A student's rating of the teacher of a question group: 1..5 stars, isPraise 1 satisfied / 2 not,
 * comma-joined tag texts (features), the text (evaluation; remark is the server's older text field).
 */
public class CommentRequestParams implements Serializable {
    private static final long serialVersionUID = 1L;

    private String groupId;
    private String fromUser;
    private String toUser;
    private String nickname;
    /**
     * Example: a 4-star rating stores 4; nothing stops 0 or 6, and 0 is also the value of an unset
     * field.
     */
    private int star;
    /**
     * An int rather than a boolean, so 0, the unset value, is a third value besides 1 and 2.
     */
    private int isPraise;
    private boolean isAnonymous;
    /**
     * Example: picked tags A and B travel as the single string "A,B".
     */
    private String features;
    private String evaluation;
    private String remark;

    public CommentRequestParams() {
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getFromUser() {
        return fromUser;
    }

    public void setFromUser(String fromUser) {
        this.fromUser = fromUser;
    }

    public String getToUser() {
        return toUser;
    }

    public void setToUser(String toUser) {
        this.toUser = toUser;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getStar() {
        return star;
    }

    public void setStar(int star) {
        this.star = star;
    }

    public int getIsPraise() {
        return isPraise;
    }

    public void setIsPraise(int isPraise) {
        this.isPraise = isPraise;
    }

    public boolean isAnonymous() {
        return isAnonymous;
    }

    public void setAnonymous(boolean isAnonymous) {
        this.isAnonymous = isAnonymous;
    }

    public String getFeatures() {
        return features;
    }

    public void setFeatures(String features) {
        this.features = features;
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

}
