/*
 * A mutable bean with no logic: a getter and setter for each field plus the implicit no-argument
 * constructor. status and gender are Integer, so they are null when unset. createTime is a
 * primitive long and starts at 0 instead. Nothing here validates the phone numbers, the category
 * text or the region format.
 */
package com.zero.xbzx.api.calligraphy.model;

import java.io.Serializable;
import java.util.List;

/**
 * A calligraphy contest entry: the entrant's details (CalligraphyUserInfoActivity), then the work
 * (WorksActivity). Sent as the body of xueba/entry/add and passed between screens as "info".
 */
public class CalligraphyInfo implements Serializable {
    private Integer status; // 0/1 uploaded, 2 reached the final, 3 did not
    private String realname;
    private String category; // 硬笔书法 or 软笔书法
    private long createTime;
    private Integer gender; // 1 男, 2 女
    private String grade; // education code, see Grade
    private String school;
    private String region; // "province city district"
    private String address;
    private String artname; // title of the work
    private String teacher;
    private String teaPhone;
    private String parent;
    private String parentPhone;
    private List<String> arts; // uploaded photo URLs
    private String videoUrl;

    /**
     * Returns null when the status was never set. Comparing it with an int, or switching on it,
     * unboxes the value and throws NullPointerException on null.
     */
    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    /**
     * Stays 0 until set, which callers cannot tell apart from a real zero time.
     */
    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    /**
     * Returns null when the gender was never set. An expression such as getGender() == 1 unboxes
     * the value and throws on null, so check for null first.
     */
    public Integer getGender() {
        return gender;
    }

    public void setGender(Integer gender) {
        this.gender = gender;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getArtname() {
        return artname;
    }

    public void setArtname(String artname) {
        this.artname = artname;
    }

    public String getTeacher() {
        return teacher;
    }

    public void setTeacher(String teacher) {
        this.teacher = teacher;
    }

    public String getTeaPhone() {
        return teaPhone;
    }

    public void setTeaPhone(String teaPhone) {
        this.teaPhone = teaPhone;
    }

    public String getParent() {
        return parent;
    }

    public void setParent(String parent) {
        this.parent = parent;
    }

    public String getParentPhone() {
        return parentPhone;
    }

    public void setParentPhone(String parentPhone) {
        this.parentPhone = parentPhone;
    }

    /**
     * Returns the list given to setArts, not a copy, so edits through either reference are shared.
     */
    public List<String> getArts() {
        return arts;
    }

    public void setArts(List<String> arts) {
        this.arts = arts;
    }

    /**
     * Null until set; nothing here ties the video to the photos in arts.
     */
    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }
}
