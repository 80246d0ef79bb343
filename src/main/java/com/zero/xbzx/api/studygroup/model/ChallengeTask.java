/*
 * Describes one daily challenge task as a serializable bean. The type, content and description are
 * filled through setters, while the done flag is a separate primitive that can be set afterwards.
 */
package com.zero.xbzx.api.studygroup.model;

import java.io.Serializable;

/**
 * A daily task of the challenge; isDone is filled from ChallengeUser.taskStatus.
 */
public class ChallengeTask implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * type is an Integer, the same key type as the map returned by ChallengeUser.getTaskStatus.
     */
    private Integer type;
    private String content;
    private String description;
    /**
     * A primitive boolean, so a task never marked reads false.
     */
    private boolean isDone;

    public ChallengeTask() {
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isDone() {
        return isDone;
    }

    public void setDone(boolean isDone) {
        this.isDone = isDone;
    }

}
