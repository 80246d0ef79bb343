package com.zero.xbzx.api.chat.model.entities;

import java.io.Serializable;


/**
 * The teacher who answers a question group, as the server sends it with the group; isFavor = liked by the student.
 */
public class TeacherAnswerInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String username;
    private String nickname;
    private String avatar;
    private boolean isFavor;

    public TeacherAnswerInfo() {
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

    public boolean isFavor() {
        return this.isFavor;
    }

    public void setFavor(boolean isFavor) {
        this.isFavor = isFavor;
    }

}
