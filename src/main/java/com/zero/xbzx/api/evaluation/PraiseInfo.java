/*
 * Serializable holder for one rating tag's text; the no-argument constructor leaves the text null
 * until setPraise is called.
 */
package com.zero.xbzx.api.evaluation;

import java.io.Serializable;

/**
 * One rating tag.
 */
public class PraiseInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String praise;

    public PraiseInfo() {
    }

    public String getPraise() {
        return praise;
    }

    public void setPraise(String praise) {
        this.praise = praise;
    }

}
