package com.zero.xbzx.api.chat.model.entities;

import com.zero.xbzx.api.studygroup.bean.SignTask;
import java.util.Map;

/**
 * A study group's sign-in (打卡) task: content, the days it runs (target, from createTime to expireTime),
 * isEnd/isDone, userCount participants and doneCount sign-ins so far. myResult maps yyyyMMdd to the
 * user's result that day. taskId/nickname/avatar are what a check-in posts.
 */
public class ClockTask extends SignTask {
    private static final long serialVersionUID = 1L;

    private String taskId;
    private boolean isDone;
    private int userCount;
    private int target;
    private int doneCount;
    private Map<String, Boolean> myResult;
    private String nickname;
    private String avatar;

    public ClockTask() {
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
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
