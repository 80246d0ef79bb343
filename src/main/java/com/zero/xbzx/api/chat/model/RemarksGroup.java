/*
 * A mutable bean with only getters and setters; comments nests GroupComment objects, and imageUrls
 * is a real list, not a joined string. Both lists are stored and returned without copying, so
 * edits made through a getter change this object.
 */
package com.zero.xbzx.api.chat.model;

import java.io.Serializable;
import java.util.List;

/**
 * A homework sent for correction (作业批改): subject, RemarksStatus status, text and images, likes and comments.
 */
public class RemarksGroup implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String username;
    private String nickname;
    private String avatar;
    private String subjectvalue;
    /**
     * A bare int, 0 until set; RemarksStatus values are not checked here.
     */
    private int status;
    private String description;
    private List<String> imageUrls;
    private long createTime;
    private int favour;
    private boolean isFavour;
    /**
     * Null until set, so an item with no comments may hold null rather than an empty list.
     */
    private List<GroupComment> comments;

    public RemarksGroup() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getSubjectvalue() {
        return subjectvalue;
    }

    public void setSubjectvalue(String subjectvalue) {
        this.subjectvalue = subjectvalue;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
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

    /**
     * setFavour is overloaded: this int version writes the field favour.
     */
    public void setFavour(int favour) {
        this.favour = favour;
    }

    public boolean isFavour() {
        return isFavour;
    }

    /**
     * This boolean overload writes isFavour, so setFavour(true) and setFavour(3) change different
     * fields, chosen by the argument's type.
     */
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
