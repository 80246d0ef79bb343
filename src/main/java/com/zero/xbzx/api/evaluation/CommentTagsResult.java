/*
 * Response of EvaluationApi.getCommentTags, holding two independent lists of PraiseInfo. Either
 * list is null until set, so callers must handle null as well as an empty list.
 */
package com.zero.xbzx.api.evaluation;

import java.io.Serializable;
import java.util.List;

/**
 * The rating tags offered for good (4-5 stars) and bad ratings.
 */
public class CommentTagsResult implements Serializable {
    private static final long serialVersionUID = 1L;

    private List<PraiseInfo> goodPraise;
    private List<PraiseInfo> badPraise;

    public CommentTagsResult() {
    }

    public List<PraiseInfo> getGoodPraise() {
        return goodPraise;
    }

    public void setGoodPraise(List<PraiseInfo> goodPraise) {
        this.goodPraise = goodPraise;
    }

    public List<PraiseInfo> getBadPraise() {
        return badPraise;
    }

    public void setBadPraise(List<PraiseInfo> badPraise) {
        this.badPraise = badPraise;
    }

}
