/*
 * Course holder that is both Serializable and Parcelable. The protected Parcel constructor and
 * writeToParcel must read and write the same eight fields in the same order, five strings and then
 * three longs, and CREATOR is how Android rebuilds a Course from a Parcel. Setters change fields
 * freely; nothing is validated.
 */
package com.zero.xbzx.api.course.model;

import android.os.Parcel;
import android.os.Parcelable;
import java.io.Serializable;

/**
 * A video course: playCount and favour change as it is played and liked; playTime is the user's last play.
 */
public class Course implements Serializable, Parcelable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String title;
    private String label;
    private String nickname;
    private String thumb;
    private long playCount;
    private long favour;
    private long playTime;

    public Course() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public long getPlayCount() {
        return playCount;
    }

    public void setPlayCount(long playCount) {
        this.playCount = playCount;
    }

    public long getFavour() {
        return favour;
    }

    public void setFavour(long favour) {
        this.favour = favour;
    }

    public long getPlayTime() {
        return playTime;
    }

    public void setPlayTime(long playTime) {
        this.playTime = playTime;
    }

    /**
     * Reads in exactly the order writeToParcel writes. A field added to only one side shifts every
     * later read; for example, a new string written after thumb would be read in the place of
     * playCount.
     */
    protected Course(Parcel in) {
        this.id = in.readString();
        this.title = in.readString();
        this.label = in.readString();
        this.nickname = in.readString();
        this.thumb = in.readString();
        this.playCount = in.readLong();
        this.favour = in.readLong();
        this.playTime = in.readLong();
    }

    /**
     * flags is ignored; the write order here is the contract that the Parcel constructor depends
     * on.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.title);
        dest.writeString(this.label);
        dest.writeString(this.nickname);
        dest.writeString(this.thumb);
        dest.writeLong(this.playCount);
        dest.writeLong(this.favour);
        dest.writeLong(this.playTime);
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors, which holds because only strings and
        // longs are written.
        return 0;
    }

    /**
     * Android looks up this public static field by the name CREATOR to unparcel a Course, so
     * renaming it breaks unparceling.
     */
    public static final Creator<Course> CREATOR = new Creator<Course>() {
        @Override
        public Course createFromParcel(Parcel source) {
            return new Course(source);
        }

        @Override
        public Course[] newArray(int size) {
            // Returns an array of the requested size holding only nulls, which the Parcel
            // machinery then fills.
            return new Course[size];
        }
    };
}
