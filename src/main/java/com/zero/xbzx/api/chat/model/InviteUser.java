/*
 * A plain serializable row for an invitation list. isInvited is the only flag and starts false, so
 * a new object reads as not yet invited until setInvited(true) is called.
 */
package com.zero.xbzx.api.chat.model;

import java.io.Serializable;

/**
 * A group member who can be invited to a timing room; isInvited once the invitation is sent.
 */
public class InviteUser implements Serializable {
    private static final long serialVersionUID = 1L;

    private String username;
    private String nickname;
    private String avatar;
    private boolean isInvited;

    public InviteUser() {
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

    /**
     * Named isInvited and setInvited, so JavaBeans introspection sees a property called invited.
     */
    public boolean isInvited() {
        return isInvited;
    }

    public void setInvited(boolean isInvited) {
        this.isInvited = isInvited;
    }

}
