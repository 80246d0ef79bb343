/*
 * Extends ClockRecord with three extras: a like count, a like flag and a list of comments, each
 * read and written through its own accessor without any checks.
 */
package com.zero.xbzx.api.chat.model;

import com.zero.xbzx.api.studygroup.bean.ClockRecord;
import java.util.List;

/**
 * A member's uploaded check-in/work record in a group task, with its likes and latest comments.
 */
public class UploadGroupJob extends ClockRecord {
    private static final long serialVersionUID = 1L;

    private int favour;
    private boolean isFavour;
    private List<GroupComment> comments;

    public UploadGroupJob() {
    }

    public int getFavour() {
        return favour;
    }

    public void setFavour(int favour) {
        this.favour = favour;
    }

    public boolean isFavour() {
        return isFavour;
    }

    /**
     * Overloads setFavour(int), and the parameter type picks the field: setFavour(3) sets the
     * count, while setFavour(true) sets the flag that isFavour() returns.
     */
    public void setFavour(boolean isFavour) {
        this.isFavour = isFavour;
    }

    public List<GroupComment> getComments() {
        return comments;
    }

    public void setComments(List<GroupComment> comments) {
        this.comments = comments;
    }

}
