/*
 * Describes one discussion topic of a study group that can travel by Java serialization or as an
 * Android Parcel. writeToParcel and the protected Parcel constructor form a positional pair. Six
 * strings go first, then viewsCount and createTime as longs, and they are read back in the same
 * order. CREATOR lets Android call the constructor when unparcelling.
 */
package com.zero.xbzx.api.task;

import android.os.Parcel;
import android.os.Parcelable;
import java.io.Serializable;

/**
 * A recommended discussion topic of a study group.
 */
public class Topic implements Serializable, Parcelable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String studyId;
    private String username;
    private String nickname;
    private String avatar;
    private String content;
    /**
     * Both counters are primitive longs, so they default to 0 and pass through writeLong and
     * readLong without any null handling.
     */
    private long viewsCount;
    private long createTime;

    public Topic() {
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

    public long getViewsCount() {
        return viewsCount;
    }

    public void setViewsCount(long viewsCount) {
        this.viewsCount = viewsCount;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    protected Topic(Parcel in) {
        this.id = in.readString();
        this.studyId = in.readString();
        this.username = in.readString();
        this.nickname = in.readString();
        this.avatar = in.readString();
        this.content = in.readString();
        // Parcel reads sequentially, so these reads must follow the six readString calls; swapping
        // viewsCount and createTime here but not in writeToParcel would silently exchange their
        // values.
        this.viewsCount = in.readLong();
        this.createTime = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.studyId);
        dest.writeString(this.username);
        dest.writeString(this.nickname);
        dest.writeString(this.avatar);
        dest.writeString(this.content);
        dest.writeLong(this.viewsCount);
        dest.writeLong(this.createTime);
    }

    @Override
    public int describeContents() {
        // Zero means no file descriptors are written, which fits since only strings and longs go
        // into the Parcel.
        return 0;
    }

    /**
     * Android finds this field by its exact name CREATOR when rebuilding topics from a Parcel, so
     * it must stay public and static under that name.
     */
    public static final Creator<Topic> CREATOR = new Creator<Topic>() {
        @Override
        public Topic createFromParcel(Parcel source) {
            return new Topic(source);
        }

        // Allocates the array that Parcel fills when reading an array of topics; every slot starts
        // null.
        @Override
        public Topic[] newArray(int size) {
            return new Topic[size];
        }
    };
}
