package com.zero.xbzx.api.chat.model.entities;

import java.io.Serializable;
import java.util.Map;

/**
 * A study group's sign-in (打卡) task: content, the days it runs (target, from createTime to expireTime),
 * isEnd/isDone, userCount participants and doneCount sign-ins so far. myResult maps yyyyMMdd to the
 * user's result that day. taskId/nickname/avatar are what a check-in posts.
 */
public class ClockTask implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String studyId;
    private String taskId;
    private String content;
    private long createTime;
    private long expireTime;
    private boolean isEnd;
    private boolean isDone;
    private int userCount;
    private int target;
    private int doneCount;
    private Map<String, Boolean> myResult;
    private String nickname;
    private String avatar;

    public ClockTask() {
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

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public boolean isEnd() {
        return isEnd;
    }

    public void setEnd(boolean isEnd) {
        this.isEnd = isEnd;
    }

    public boolean isDone() {
        return isDone;
    }

    public void setDone(boolean isDone) {
        this.isDone = isDone;
    }

    public int getUserCount() {
        return userCount;
    }

    public void setUserCount(int userCount) {
        this.userCount = userCount;
    }

    public int getTarget() {
        return target;
    }

    public void setTarget(int target) {
        this.target = target;
    }

    public int getDoneCount() {
        return doneCount;
    }

    public void setDoneCount(int doneCount) {
        this.doneCount = doneCount;
    }

    public Map<String, Boolean> getMyResult() {
        return myResult;
    }

    public void setMyResult(Map<String, Boolean> myResult) {
        this.myResult = myResult;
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

}
