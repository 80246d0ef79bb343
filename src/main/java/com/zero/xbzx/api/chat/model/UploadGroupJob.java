package com.zero.xbzx.api.chat.model;

import java.io.Serializable;
import java.util.List;

/**
 * A member's uploaded check-in/work record in a group task, with its likes and latest comments.
 */
public class UploadGroupJob implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String taskId;
    private String username;
    private String nickname;
    private String avatar;
    private String description;
    private List<String> imageUrls;
    private long createTime;
    private int favour;
    private boolean isFavour;
    private List<GroupComment> comments;

    public UploadGroupJob() {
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

    public int getFavour() {
        return favour;
    }

    public void setFavour(int favour) {
        this.favour = favour;
    }

    public boolean isFavour() {
        return isFavour;
    }

    public void setFavour(boolean isFavour) {
        this.isFavour = isFavour;
    }

    public List<GroupComment> getComments() {
        return comments;
    }

    public void setComments(List<GroupComment> comments) {
        this.comments = comments;
    }

}
