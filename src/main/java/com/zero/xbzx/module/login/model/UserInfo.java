/*
 * A serializable profile bean read and written through getters and setters; only isUserInfoValid
 * adds logic, telling a complete account from one that still lacks a username or education code.
 */
package com.zero.xbzx.module.login.model;

import android.text.TextUtils;

import java.io.Serializable;

/** The logged-in user's profile as the server sends it (saved as JSON by UserPrefs). */
public class UserInfo implements Serializable {
    private String username;
    private String nickname;
    private String avatar;
    private String phone;
    /**
     * After an SMS login, null or empty here sends a LoginActivity host to the set-password screen
     * instead of routing the user.
     */
    private String password;
    /**
     * The grade code: FillUserInfoActivity keeps it only when Grade.getGrade recognises it, and
     * isUserInfoValid requires it.
     */
    private String education;
    private String grade;
    private String createTime;
    private String province;
    private long birthday;
    /**
     * -1 means not chosen; FillUserInfoActivity sends a gender to the server only when it is 1 or
     * 2.
     */
    private int gender = -1;
    private int newFlag;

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

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getEducation() {
        return education;
    }

    public void setEducation(String education) {
        this.education = education;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public long getBirthday() {
        return birthday;
    }

    public void setBirthday(long birthday) {
        this.birthday = birthday;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getNewFlag() {
        return newFlag;
    }

    public void setNewFlag(int newFlag) {
        this.newFlag = newFlag;
    }

    /** A real account: it has a user name and a grade (education code). */
    public boolean isUserInfoValid() {
        // TextUtils.isEmpty treats null and "" alike, so for example username "a" with education
        // null gives false.
        return !TextUtils.isEmpty(username) && !TextUtils.isEmpty(education);
    }
}
