/*
 * A greenDAO entity for one application, stored locally and also passed around as a serializable
 * bean. Two ids coexist: _ID is the Long primary key the database assigns on insert, and id holds
 * the server's string, null until the server supplies one. Because of the unique index on username
 * and sponsorId, a second plain insert for a pair already stored fails with a constraint error
 * instead of adding a row. Updates are matched through _ID.
 */
package com.zero.xbzx.api.chat.model;

import java.io.Serializable;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Index;

/**
 * A charity tutoring (公益助教) application. status 1 review, 2 success, 3 failed (fail = reason);
 * flag 0 until the success dialog was shown; gamount is the reward in 学豆; imgUrls is comma-joined.
 * _ID is the local row of the draft kept in ASSISTANTSHIP (one per username + sponsorId), id the server's.
 */
@Entity(indexes = {@Index(value = "username, sponsorId", unique = true)})
public class Assistantship implements Serializable {
    // A fixed version id keeps serialized applications readable across recompiles while the fields
    // stay compatible.
    private static final long serialVersionUID = 1L;

    // A Long rather than a long, so a null key before the first insert lets SQLite assign the next
    // autoincrement value.
    @Id(autoincrement = true)
    private Long _ID;
    private String id;
    private String sponsorId;
    private String username;
    private String nickname;
    private String avatar;
    private String target;
    // A fresh object has status 0, which is none of the review codes, until something sets it.
    private int status;
    // Starts at 0, which matches "dialog not yet shown", so a newly created application needs no
    // explicit reset.
    private int flag;
    private String fail;
    // A long amount, 0 until the server or a setter fills it.
    private long gamount;
    private long createTime;
    private String education;
    private String city;
    private String address;
    private String school;
    private String reason;
    private String imgUrls;

    public Assistantship() {
    }

    // Takes every stored field in declaration order, as used when rows are read back. A new stored
    // field has to be added here in the same place.
    public Assistantship(Long _ID, String id, String sponsorId, String username, String nickname, String avatar, String target, int status, int flag, String fail, long gamount, long createTime, String education, String city, String address, String school, String reason, String imgUrls) {
        this._ID = _ID;
        this.id = id;
        this.sponsorId = sponsorId;
        this.username = username;
        this.nickname = nickname;
        this.avatar = avatar;
        this.target = target;
        this.status = status;
        this.flag = flag;
        this.fail = fail;
        this.gamount = gamount;
        this.createTime = createTime;
        this.education = education;
        this.city = city;
        this.address = address;
        this.school = school;
        this.reason = reason;
        this.imgUrls = imgUrls;
    }

    // The accessor names keep the underscore of the field name, as get_ID and set_ID.
    public Long get_ID() {
        return this._ID;
    }

    public void set_ID(Long _ID) {
        this._ID = _ID;
    }

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSponsorId() {
        return this.sponsorId;
    }

    public void setSponsorId(String sponsorId) {
        this.sponsorId = sponsorId;
    }

    public String getUsername() {
        return this.username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getNickname() {
        return this.nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return this.avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getTarget() {
        return this.target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public int getStatus() {
        return this.status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getFlag() {
        return this.flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String getFail() {
        return this.fail;
    }

    public void setFail(String fail) {
        this.fail = fail;
    }

    public long getGamount() {
        return this.gamount;
    }

    public void setGamount(long gamount) {
        this.gamount = gamount;
    }

    public long getCreateTime() {
        return this.createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getEducation() {
        return this.education;
    }

    public void setEducation(String education) {
        this.education = education;
    }

    public String getCity() {
        return this.city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getAddress() {
        return this.address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getSchool() {
        return this.school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public String getReason() {
        return this.reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getImgUrls() {
        return this.imgUrls;
    }

    public void setImgUrls(String imgUrls) {
        this.imgUrls = imgUrls;
    }

}
