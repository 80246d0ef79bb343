/*
 * Pairs one date string with a list of ChallengeUser entries; the getters and setters check
 * nothing, so null stays null and setUsers keeps the caller's own list.
 */
package com.zero.xbzx.module.studygroup.model;

import com.zero.xbzx.api.studygroup.model.ChallengeUser;

import java.util.List;

/** The talent-hall users of one day (date = their lastTaskDay). */
public class ChallengeUserGroup {
    private String date;
    private List<ChallengeUser> users;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public List<ChallengeUser> getUsers() {
        return users;
    }

    public void setUsers(List<ChallengeUser> users) {
        this.users = users;
    }
}
