/*
 * Serializable holder filled through setters. taskId refers to a ClockTask's taskId, clockTime and
 * createTime are separate values, and nothing here keeps any of them consistent.
 */
package com.zero.xbzx.api.chat.model.entities;

import java.io.Serializable;

/**
 * One member's sign-in to a ClockTask (time clockTime) with its likes (favour, isFavour = liked by me).
 */
public class ClockGroup implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String taskId;
    private String username;
    private String nickname;
    private String avatar;
    private long clockTime;
    private long createTime;
    /**
     * Like count as an int, 0 when unset.
     */
    private int favour;
    private boolean isFavour;

    public ClockGroup() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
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

    public long getClockTime() {
        return clockTime;
    }

    public void setClockTime(long clockTime) {
        this.clockTime = clockTime;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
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
     * Overloads setFavour(int), and the parameter type picks the field: setFavour(2) changes the
     * count, setFavour(false) the flag. The getter isFavour() pairs with this flag, not with the
     * count.
     */
    public void setFavour(boolean isFavour) {
        this.isFavour = isFavour;
    }

}
