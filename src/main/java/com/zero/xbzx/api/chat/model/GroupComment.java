/*
 * A mutable bean for one comment, with no behaviour beyond getters and setters; RemarksGroup keeps
 * a list of these. The reply fields describe the comment being answered and stay null unless set,
 * so a view has to handle null before showing a reply line.
 */
package com.zero.xbzx.api.chat.model;

import java.io.Serializable;

/**
 * A comment on a group record (recordId, of ImContentType type), optionally replying to another comment.
 */
public class GroupComment implements Serializable {
    /**
     * A fixed version id keeps serialized comments readable across recompiles while the fields
     * stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String recordId;
    /**
     * A bare int code, 0 until set; nothing here checks it against the content types.
     */
    private int type;
    private String content;
    private String username;
    private String nickname;
    private String avatar;
    /**
     * The four reply fields are set independently. Nothing keeps replyId, replyUsername,
     * replyNickname and replyAvatar consistent with one another.
     */
    private String replyId;
    private String replyUsername;
    private String replyNickname;
    private String replyAvatar;
    /**
     * Stays 0 until set, so a comment built locally has no time until one is assigned.
     */
    private long createTime;

    public GroupComment() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRecordId() {
        return recordId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getReplyId() {
        return replyId;
    }

    public void setReplyId(String replyId) {
        this.replyId = replyId;
    }

    public String getReplyUsername() {
        return replyUsername;
    }

    public void setReplyUsername(String replyUsername) {
        this.replyUsername = replyUsername;
    }

    public String getReplyNickname() {
        return replyNickname;
    }

    public void setReplyNickname(String replyNickname) {
        this.replyNickname = replyNickname;
    }

    public String getReplyAvatar() {
        return replyAvatar;
    }

    public void setReplyAvatar(String replyAvatar) {
        this.replyAvatar = replyAvatar;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

}
