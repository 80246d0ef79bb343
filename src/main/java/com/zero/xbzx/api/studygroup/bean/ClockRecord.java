/*
 * Carries one check-in posted to a clock task, both as the body ClockApi's clockIn and
 * overtakeClockIn send and as the record they answer. It is a plain bean: each private field has a
 * getter and setter with no checks, and serialVersionUID is fixed for Java serialization.
 */
package com.zero.xbzx.api.studygroup.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A check-in posted to a clock task: text and image URLs.
 */
public class ClockRecord implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String taskId;
    private String username;
    private String nickname;
    private String avatar;
    private String description;
    /**
     * Holds the list reference as passed; getImageUrls hands back that same list, so changes
     * through either side are shared.
     */
    private List<String> imageUrls;
    /**
     * A primitive, so a record never given a time reads as 0 rather than null.
     */
    private long createTime;

    public ClockRecord() {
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<String> getImageUrls() {
        return imageUrls;
    }

    public void setImageUrls(List<String> imageUrls) {
        this.imageUrls = imageUrls;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

}
