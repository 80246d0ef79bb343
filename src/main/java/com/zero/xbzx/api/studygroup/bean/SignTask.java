/*
 * Carries one task of a study group as a serializable bean filled through setters. The id and
 * studyId are nullable strings, while both timestamps and the end flag are primitives.
 */
package com.zero.xbzx.api.studygroup.bean;

import java.io.Serializable;

/**
 * A homework-zeroing (作业清零) task of a study group.
 */
public class SignTask implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String studyId;
    private String content;
    /**
     * createTime, expireTime and isEnd are primitives, so an unset task reads 0 and false instead
     * of null; a missing time cannot be told apart from zero.
     */
    private long createTime;
    private long expireTime;
    private boolean isEnd;

    public SignTask() {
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

    /**
     * The accessors are named isEnd and setEnd rather than after the field isEnd, so the accessor
     * pair names a property end.
     */
    public void setEnd(boolean isEnd) {
        this.isEnd = isEnd;
    }

}
