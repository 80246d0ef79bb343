/*
 * Plain serializable holder with a no-argument constructor and one getter/setter pair per field,
 * so it is built empty and filled field by field; nothing is validated, and every field stays null
 * until its setter is called.
 */
package com.zero.xbzx.api.chat.model;

import java.io.Serializable;

/**
 * The other side of a video call and the room it is in.
 */
public class RoomUser implements Serializable {
    /**
     * Fixed version id, so serialized instances stay readable while the field set stays
     * compatible; an incompatible field change calls for a new value.
     */
    private static final long serialVersionUID = 1L;

    private String roomId;
    private String username;
    private String nickname;
    private String avatar;

    public RoomUser() {
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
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

}
