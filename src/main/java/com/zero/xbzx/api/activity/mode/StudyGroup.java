/*
 * A greenDAO entity and network bean for one study group, keyed by studyId. greenDAO builds loaded
 * rows through the constructor that takes every stored field, while the empty constructor serves
 * deserializers. itemBackgroundColor is left out of the table and out of that constructor, so it
 * lives only in memory for display.
 */
package com.zero.xbzx.api.activity.mode;

import java.io.Serializable;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Transient;

/**
 * A study group (学习小组). type 0 萌新, 100/300 自律, 200 作业; total is the member count; content/target
 * and taskId describe the group's current task. Joined groups are kept in STUDY_GROUP; updateTime orders them.
 */
@Entity
public class StudyGroup implements Serializable {
    /**
     * A fixed version id keeps serialized groups readable across recompiles while the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    @Id
    private String studyId;
    private String groupName;
    private String avatar;
    private String description;
    private int type;
    private long total;
    /**
     * Its accessors are getIsJoin and setIsJoin, not isJoin, and isFavor follows the same pattern.
     */
    private boolean isJoin;
    private boolean isFavor;
    private String content;
    private String target;
    private String taskId;
    private String username;
    private long createTime;
    private long updateTime;
    @Transient
    private int itemBackgroundColor;

    public StudyGroup() {
    }

    /**
     * Takes every stored field in declaration order and leaves itemBackgroundColor at 0. A newly
     * stored field has to be added to this list as well, or rows cannot be built with it.
     */
    public StudyGroup(String studyId, String groupName, String avatar, String description, int type, long total, boolean isJoin, boolean isFavor, String content, String target, String taskId, String username, long createTime, long updateTime) {
        this.studyId = studyId;
        this.groupName = groupName;
        this.avatar = avatar;
        this.description = description;
        this.type = type;
        this.total = total;
        this.isJoin = isJoin;
        this.isFavor = isFavor;
        this.content = content;
        this.target = target;
        this.taskId = taskId;
        this.username = username;
        this.createTime = createTime;
        this.updateTime = updateTime;
    }

    public String getStudyId() {
        return this.studyId;
    }

    public void setStudyId(String studyId) {
        this.studyId = studyId;
    }

    public String getGroupName() {
        return this.groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getAvatar() {
        return this.avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getTotal() {
        return this.total;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    /**
     * Returns the group's own flag, which StudyGroupMore does not share; that class keeps a
     * separate isJoin beside the nested group.
     */
    public boolean getIsJoin() {
        return this.isJoin;
    }

    public void setIsJoin(boolean isJoin) {
        this.isJoin = isJoin;
    }

    public boolean getIsFavor() {
        return this.isFavor;
    }

    public void setIsFavor(boolean isFavor) {
        this.isFavor = isFavor;
    }

    public String getContent() {
        return this.content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTarget() {
        return this.target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getTaskId() {
        return this.taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getUsername() {
        return this.username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public long getCreateTime() {
        return this.createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getUpdateTime() {
        return this.updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public int getItemBackgroundColor() {
        return this.itemBackgroundColor;
    }

    public void setItemBackgroundColor(int itemBackgroundColor) {
        this.itemBackgroundColor = itemBackgroundColor;
    }

}
