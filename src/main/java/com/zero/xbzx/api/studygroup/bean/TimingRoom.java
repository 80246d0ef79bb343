/*
 * Describes one timed study session that can travel two ways: by Java serialization through
 * Serializable, and as an Android Parcel. The Parcel path is writeToParcel paired with the
 * protected Parcel constructor and the CREATOR factory. The parcel format is purely positional, so
 * both must handle the same fields in the same order with matching calls. A new field has to be
 * added at the same spot in both.
 */
package com.zero.xbzx.api.studygroup.bean;

import android.os.Parcel;
import android.os.Parcelable;
import java.io.Serializable;

/**
 * A timed study session (计时学习): duration is the goal in seconds, studyDuration the time studied in ms,
 * status 1 running / 2 completed / 3 ended early; bgIndex 0-9 picks the background. isShowCompleteDialog
 * is kept locally once the completion dialog was shown.
 */
public class TimingRoom implements Serializable, Parcelable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String studyId;
    private String username;
    private String nickname;
    private String avatar;
    private String content;
    /**
     * The numeric fields are boxed so they can be null, which is why the Parcel code uses
     * writeValue and readValue instead of writeInt or writeLong.
     */
    private Integer duration;
    private Long studyDuration;
    private Long createTime;
    private Integer status;
    private Integer bgIndex;
    private Integer client;
    /**
     * The only primitive field; it defaults to false and travels in the Parcel as a single byte.
     */
    private boolean isShowCompleteDialog;

    public TimingRoom() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStudyId() {
        return studyId;
    }

    public void setStudyId(String studyId) {
        this.studyId = studyId;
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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Integer getDuration() {
        return duration;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public Long getStudyDuration() {
        return studyDuration;
    }

    public void setStudyDuration(Long studyDuration) {
        this.studyDuration = studyDuration;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getBgIndex() {
        return bgIndex;
    }

    public void setBgIndex(Integer bgIndex) {
        this.bgIndex = bgIndex;
    }

    public Integer getClient() {
        return client;
    }

    public void setClient(Integer client) {
        this.client = client;
    }

    public boolean isShowCompleteDialog() {
        return isShowCompleteDialog;
    }

    public void setShowCompleteDialog(boolean isShowCompleteDialog) {
        this.isShowCompleteDialog = isShowCompleteDialog;
    }

    protected TimingRoom(Parcel in) {
        this.id = in.readString();
        this.studyId = in.readString();
        this.username = in.readString();
        this.nickname = in.readString();
        this.avatar = in.readString();
        this.content = in.readString();
        // readValue returns Object, so each cast must match the boxed type written at the same
        // position; reading the Integer duration where a Long was written would throw
        // ClassCastException.
        this.duration = (Integer) in.readValue(Integer.class.getClassLoader());
        this.studyDuration = (Long) in.readValue(Long.class.getClassLoader());
        this.createTime = (Long) in.readValue(Long.class.getClassLoader());
        this.status = (Integer) in.readValue(Integer.class.getClassLoader());
        this.bgIndex = (Integer) in.readValue(Integer.class.getClassLoader());
        this.client = (Integer) in.readValue(Integer.class.getClassLoader());
        // Any nonzero byte reads as true, matching the 1 or 0 written by writeToParcel.
        this.isShowCompleteDialog = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes in exactly the order the Parcel constructor reads: six strings, six boxed
        // numbers, then the flag byte.
        dest.writeString(this.id);
        dest.writeString(this.studyId);
        dest.writeString(this.username);
        dest.writeString(this.nickname);
        dest.writeString(this.avatar);
        dest.writeString(this.content);
        // Unlike writeInt, writeValue accepts null and records a type tag, so readValue can
        // rebuild an Integer, a Long or null.
        dest.writeValue(this.duration);
        dest.writeValue(this.studyDuration);
        dest.writeValue(this.createTime);
        dest.writeValue(this.status);
        dest.writeValue(this.bgIndex);
        dest.writeValue(this.client);
        dest.writeByte(this.isShowCompleteDialog ? (byte) 1 : (byte) 0);
    }

    @Override
    public int describeContents() {
        // Zero means no file descriptors are among the parcelled contents, which fits since only
        // strings, boxed numbers and one byte are written.
        return 0;
    }

    /**
     * Android looks up this field by the exact name CREATOR when unparcelling, so it must stay
     * public, static and named this way.
     */
    public static final Creator<TimingRoom> CREATOR = new Creator<TimingRoom>() {
        @Override
        public TimingRoom createFromParcel(Parcel source) {
            return new TimingRoom(source);
        }

        // Parcel uses this when reading arrays of rooms; it returns an array of the requested size
        // with every slot null.
        @Override
        public TimingRoom[] newArray(int size) {
            return new TimingRoom[size];
        }
    };
}
