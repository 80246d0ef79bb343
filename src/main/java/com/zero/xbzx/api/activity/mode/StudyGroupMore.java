/*
 * Wraps a StudyGroup together with its own isJoin flag, as myGroupMoreById returns it. The nested
 * group is null until set, and its isJoin field is separate from this one.
 */
package com.zero.xbzx.api.activity.mode;

import java.io.Serializable;

/**
 * A study group with whether the signed-in student has joined it.
 */
public class StudyGroupMore implements Serializable {
    private static final long serialVersionUID = 1L;

    private boolean isJoin;
    private StudyGroup studyGroup;

    public StudyGroupMore() {
    }

    public boolean isJoin() {
        return isJoin;
    }

    public void setJoin(boolean isJoin) {
        this.isJoin = isJoin;
    }

    public StudyGroup getStudyGroup() {
        return studyGroup;
    }

    public void setStudyGroup(StudyGroup studyGroup) {
        this.studyGroup = studyGroup;
    }

}
