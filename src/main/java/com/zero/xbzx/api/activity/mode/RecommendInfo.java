/*
 * Plain serializable bean for one feed entry; StudentActivityApi's slideshow calls return lists of
 * it. It holds no logic, only a no-argument constructor and a getter and setter for each field.
 */
package com.zero.xbzx.api.activity.mode;

import java.io.Serializable;
import java.util.List;

/**
 * A running group task shown on the home feed: type is an ImContentType code, userCount the people
 * taking part (or places left for TaskQuery), avatars some of them.
 */
public class RecommendInfo implements Serializable {
    /**
     * A fixed version id keeps serialized instances readable after the class is recompiled, as
     * long as the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private String taskId;
    private String studyId;
    /**
     * Kept as a bare int; nothing here checks it against the set of content codes.
     */
    private int type;
    private String groupName;
    private String groupAvatar;
    private String content;
    /**
     * Stays 0 until set, so an entry whose count was never filled looks the same as one with
     * nobody in it.
     */
    private int userCount;
    /**
     * Null until set, so callers must check before iterating.
     */
    private List<String> avatars;

    /**
     * The empty constructor lets reflection-based mappers create an instance before setters fill
     * it.
     */
    public RecommendInfo() {
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getStudyId() {
        return studyId;
    }

    public void setStudyId(String studyId) {
        this.studyId = studyId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupAvatar() {
        return groupAvatar;
    }

    public void setGroupAvatar(String groupAvatar) {
        this.groupAvatar = groupAvatar;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getUserCount() {
        return userCount;
    }

    public void setUserCount(int userCount) {
        this.userCount = userCount;
    }

    /**
     * Returns the stored list itself, not a copy, so changes a caller makes show up in this
     * object.
     */
    public List<String> getAvatars() {
        return avatars;
    }

    public void setAvatars(List<String> avatars) {
        this.avatars = avatars;
    }

}
