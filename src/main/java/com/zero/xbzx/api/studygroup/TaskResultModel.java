package com.zero.xbzx.api.studygroup;

import java.io.Serializable;

/**
 * A task together with the signed-in user's own record in it (group, null when none) and whether it ended.
 */
public class TaskResultModel<G, T> implements Serializable {
    private static final long serialVersionUID = 1L;

    private G group;
    private T task;
    private Boolean isEnd;

    public TaskResultModel() {
    }

    public G getGroup() {
        return group;
    }

    public void setGroup(G group) {
        this.group = group;
    }

    public T getTask() {
        return task;
    }

    public void setTask(T task) {
        this.task = task;
    }

    public Boolean getIsEnd() {
        return isEnd;
    }

    public void setIsEnd(Boolean isEnd) {
        this.isEnd = isEnd;
    }

}
