/*
 * Holds one participant's progress in a challenge as a serializable bean. It combines identity
 * strings, boxed Integer counters, a task map keyed by Integer and a day string. The counters may
 * be null, while available is a primitive that defaults to false. ChallengeVo pairs this object
 * with the challenge's AwardProperties.
 */
package com.zero.xbzx.api.studygroup.model;

import java.io.Serializable;
import java.util.Map;

/**
 * A student in the challenge: status 0 running / 1 continue / 2 finished, available = a reward can be claimed,
 * doneDays in a row (historyDays best), awardTopDay the last claimed step, process 1 = today's tasks done,
 * taskStatus by task type, lastTaskDay yyyyMMdd, doneCount total days; totalCount is the number of
 * participants.
 */
public class ChallengeUser implements Serializable {
    private static final long serialVersionUID = 1L;

    private String username;
    private String nickname;
    private String avatar;
    private Integer status;
    /**
     * Unlike the boxed counters, available cannot be null; a missing value reads false, and its
     * getter is named getAvailable rather than isAvailable.
     */
    private boolean available;
    /**
     * The day and count fields are boxed, so unboxing one that was never set, for example int days
     * = getDoneDays(), throws NullPointerException.
     */
    private Integer doneDays;
    private Integer awardTopDay;
    private Integer totalCount;
    private Integer historyDays;
    private Integer process;
    /**
     * Calling get(type) on this map returns null both for a type that is absent and for a stored
     * null value, and unboxing that null into a boolean throws.
     */
    private Map<Integer, Boolean> taskStatus;
    /**
     * Kept as a String, not a number: digit strings of the same yyyyMMdd length sort in calendar
     * order under compareTo, but arithmetic on days needs parsing first.
     */
    private String lastTaskDay;
    private Integer doneCount;

    public ChallengeUser() {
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

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public boolean getAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public Integer getDoneDays() {
        return doneDays;
    }

    public void setDoneDays(Integer doneDays) {
        this.doneDays = doneDays;
    }

    public Integer getAwardTopDay() {
        return awardTopDay;
    }

    public void setAwardTopDay(Integer awardTopDay) {
        this.awardTopDay = awardTopDay;
    }

    public Integer getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(Integer totalCount) {
        this.totalCount = totalCount;
    }

    public Integer getHistoryDays() {
        return historyDays;
    }

    public void setHistoryDays(Integer historyDays) {
        this.historyDays = historyDays;
    }

    public Integer getProcess() {
        return process;
    }

    public void setProcess(Integer process) {
        this.process = process;
    }

    public Map<Integer, Boolean> getTaskStatus() {
        // Returns the stored map itself rather than a copy, so a caller that edits it changes this
        // object's state.
        return taskStatus;
    }

    public void setTaskStatus(Map<Integer, Boolean> taskStatus) {
        this.taskStatus = taskStatus;
    }

    public String getLastTaskDay() {
        return lastTaskDay;
    }

    public void setLastTaskDay(String lastTaskDay) {
        this.lastTaskDay = lastTaskDay;
    }

    public Integer getDoneCount() {
        return doneCount;
    }

    public void setDoneCount(Integer doneCount) {
        this.doneCount = doneCount;
    }

}
