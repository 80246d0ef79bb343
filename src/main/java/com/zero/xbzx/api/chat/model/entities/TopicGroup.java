/*
 * Serializable holder filled through setters. The same shape serves a topic and an idea posted
 * under it, studyId names the study group, and nothing in the class tells the two apart or checks
 * any field.
 */
package com.zero.xbzx.api.chat.model.entities;

import java.io.Serializable;

/**
 * A topic (话题) task of a study group, or a member's idea under it: content, views and likes.
 */
public class TopicGroup implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String studyId;
    private String username;
    private String nickname;
    private String avatar;
    private String content;
    private long createTime;
    /**
     * viewsCount is a long while favour is an int, so the two counts have different ranges; both
     * read 0 when unset.
     */
    private long viewsCount;
    private int favour;
    private boolean isFavour;

    public TopicGroup() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStudyId() {
        return studyId;
    }

    public void setStudyId(String studyId) {
        this.studyId = studyId;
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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getViewsCount() {
        return viewsCount;
    }

    public void setViewsCount(long viewsCount) {
        this.viewsCount = viewsCount;
    }

    public int getFavour() {
        return favour;
    }

    public void setFavour(int favour) {
        this.favour = favour;
    }

    public boolean isFavour() {
        return isFavour;
    }

    /**
     * Overload chosen by parameter type: setFavour(int) sets the count, and this one sets the flag
     * returned by isFavour().
     */
    public void setFavour(boolean isFavour) {
        this.isFavour = isFavour;
    }

}
