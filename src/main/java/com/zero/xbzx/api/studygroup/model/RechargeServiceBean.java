/*
 * Carries three strings for a recharge service entry as a serializable bean. All three are null
 * until set and none is validated or parsed, so a missing url reaches callers as null.
 */
package com.zero.xbzx.api.studygroup.model;

import java.io.Serializable;

/**
 * The recharge customer-service entry configured for the main screen.
 */
public class RechargeServiceBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String title;
    private String content;
    private String url;

    public RechargeServiceBean() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
