package com.zero.xbzx.api.chat.model;

import java.io.Serializable;

/**
 * Star-card settings: the H5 page that sells star cards.
 */
public class StarConfig implements Serializable {
    private static final long serialVersionUID = 1L;

    private String starPayUrl;

    public StarConfig() {
    }

    public String getStarPayUrl() {
        return starPayUrl;
    }

    public void setStarPayUrl(String starPayUrl) {
        this.starPayUrl = starPayUrl;
    }

}
