/*
 * Wraps the two halves of a challenge response, the configuration (AwardProperties) and the
 * current user's progress (ChallengeUser). Either half stays null until set.
 */
package com.zero.xbzx.api.studygroup.model;

import java.io.Serializable;

/**
 * The challenge and my place in it.
 */
public class ChallengeVo implements Serializable {
    private static final long serialVersionUID = 1L;

    private AwardProperties config;
    private ChallengeUser userInfo;

    public ChallengeVo() {
    }

    public AwardProperties getConfig() {
        return config;
    }

    public void setConfig(AwardProperties config) {
        this.config = config;
    }

    public ChallengeUser getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(ChallengeUser userInfo) {
        this.userInfo = userInfo;
    }

}
