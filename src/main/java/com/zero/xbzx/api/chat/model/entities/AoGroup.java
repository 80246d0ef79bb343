/*
 * Persisted greenDAO entity whose stored columns are the sixteen fields not marked @Transient; the
 * four @Transient fields start at 0 or null on every new or loaded instance and hold only what a
 * caller last set. isQualityTest is the only method with logic; every other member is a direct
 * getter or setter, so no field is checked or kept consistent with another.
 */
package com.zero.xbzx.api.chat.model.entities;

import java.io.Serializable;
import com.zero.xbzx.api.evaluation.CommentRequestParams;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Transient;

/**
 * A question (answer) group of the signed-in student, kept in the AO_GROUP table. method "1".."4" is the
 * answer mode, type 0/3 the kind of group, status the StudentStatus value; the @Transient fields are
 * filled at run time (unread count and last message from the IM layer, the evaluation and the
 * answering teacher from the server).
 */
@Entity
public class AoGroup implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Primary key is the group id string itself, not a generated number.
     */
    @Id
    private String groupId;
    private String groupName;
    private String username;
    private String recevier;
    private String avatar;
    private String method;
    /**
     * Boxed Integer, unlike the other numbers, so it can be null; isQualityTest relies on telling
     * null from a value, and unboxing a null getType() into an int throws NullPointerException.
     */
    private Integer type;
    /**
     * Primitive int, so a status that was never set reads as 0 rather than null.
     */
    private int status;
    private String subjectvalue;
    private String description;
    private String imageUrls;
    private long createTime;
    private long updateTime;
    private int scomment;
    private int starType;
    private boolean presentCard;
    @Transient
    private int newMessageCount;
    @Transient
    private AoMessage lastMessage;
    @Transient
    private CommentRequestParams teacherEval;
    @Transient
    private TeacherAnswerInfo teacherAnswerInfo;

    public AoGroup() {
    }

    public AoGroup(String groupId, String groupName, String username, String recevier, String avatar, String method, Integer type, int status, String subjectvalue, String description, String imageUrls, long createTime, long updateTime, int scomment, int starType, boolean presentCard) {
        this.groupId = groupId;
        this.groupName = groupName;
        this.username = username;
        this.recevier = recevier;
        this.avatar = avatar;
        this.method = method;
        this.type = type;
        this.status = status;
        this.subjectvalue = subjectvalue;
        this.description = description;
        this.imageUrls = imageUrls;
        this.createTime = createTime;
        this.updateTime = updateTime;
        this.scomment = scomment;
        this.starType = starType;
        this.presentCard = presentCard;
    }

    public String getGroupId() {
        return this.groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return this.groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getUsername() {
        return this.username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getRecevier() {
        return this.recevier;
    }

    public void setRecevier(String recevier) {
        this.recevier = recevier;
    }

    public String getAvatar() {
        return this.avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getMethod() {
        return this.method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public Integer getType() {
        return this.type;
    }

    /** A quality-test thread: it has a type but no answer method. */
    public boolean isQualityTest() {
        // Example: method null with type 3 gives true; method "2" with type 0 gives false; method
        // null with type null also gives false, because a type must be present.
        return method == null && type != null;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public int getStatus() {
        return this.status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getSubjectvalue() {
        return this.subjectvalue;
    }

    public void setSubjectvalue(String subjectvalue) {
        this.subjectvalue = subjectvalue;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImageUrls() {
        return this.imageUrls;
    }

    public void setImageUrls(String imageUrls) {
        this.imageUrls = imageUrls;
    }

    public long getCreateTime() {
        return this.createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getUpdateTime() {
        return this.updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public int getScomment() {
        return this.scomment;
    }

    public void setScomment(int scomment) {
        this.scomment = scomment;
    }

    public int getStarType() {
        return this.starType;
    }

    public void setStarType(int starType) {
        this.starType = starType;
    }

    public boolean getPresentCard() {
        return this.presentCard;
    }

    public void setPresentCard(boolean presentCard) {
        this.presentCard = presentCard;
    }

    /**
     * Starts at 0 on every instance because the field is not stored, so it is only as current as
     * the last setNewMessageCount call.
     */
    public int getNewMessageCount() {
        return this.newMessageCount;
    }

    public void setNewMessageCount(int newMessageCount) {
        this.newMessageCount = newMessageCount;
    }

    /**
     * Not stored; holds whatever AoMessage reference the caller supplied, or null until then.
     */
    public AoMessage getLastMessage() {
        return this.lastMessage;
    }

    public void setLastMessage(AoMessage lastMessage) {
        this.lastMessage = lastMessage;
    }

    public CommentRequestParams getTeacherEval() {
        return this.teacherEval;
    }

    public void setTeacherEval(CommentRequestParams teacherEval) {
        this.teacherEval = teacherEval;
    }

    public TeacherAnswerInfo getTeacherAnswerInfo() {
        return this.teacherAnswerInfo;
    }

    public void setTeacherAnswerInfo(TeacherAnswerInfo teacherAnswerInfo) {
        this.teacherAnswerInfo = teacherAnswerInfo;
    }

}
