/*
 * Persisted greenDAO entity: each of the nine fields is a stored column, and the nine-argument
 * constructor takes them in declaration order. contentType stores the int from
 * ImContentType.code(), so reading it back means matching that int against the enum's codes.
 */
package com.zero.xbzx.api.chat.model.message;

import java.io.Serializable;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * A message of a study group's chat (STUDY_GROUP_CHAT_MESSAGE); contentType is an ImContentType code.
 */
@Entity
public class StudyGroupChatMessage implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * String primary key, the message id itself rather than a generated number.
     */
    @Id
    private String id;
    private String studyId;
    private String username;
    private String nickname;
    private String avatar;
    private String content;
    /**
     * Example: a sign-in message stores ImContentType.SignIn.code(), which is 2. A plain chat
     * message stores TalkMessage's 0, which is also the value of an unset field, so an unset
     * contentType reads as a chat message.
     */
    private int contentType;
    /**
     * Nothing here requires taskId to be set for the task content types or empty for a chat
     * message.
     */
    private String taskId;
    /**
     * Primitive long, 0 when the message was built empty and never given a time.
     */
    private long createTime;

    public StudyGroupChatMessage() {
    }

    public StudyGroupChatMessage(String id, String studyId, String username, String nickname, String avatar, String content, int contentType, String taskId, long createTime) {
        this.id = id;
        this.studyId = studyId;
        this.username = username;
        this.nickname = nickname;
        this.avatar = avatar;
        this.content = content;
        this.contentType = contentType;
        this.taskId = taskId;
        this.createTime = createTime;
    }

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStudyId() {
        return this.studyId;
    }

    public void setStudyId(String studyId) {
        this.studyId = studyId;
    }

    public String getUsername() {
        return this.username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getNickname() {
        return this.nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return this.avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getContent() {
        return this.content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getContentType() {
        return this.contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public String getTaskId() {
        return this.taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public long getCreateTime() {
        return this.createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

}
