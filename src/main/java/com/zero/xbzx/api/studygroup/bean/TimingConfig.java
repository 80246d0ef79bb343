/*
 * Bundles the two option lists offered when creating a timing room; both stay null until set and
 * are stored by reference.
 */
package com.zero.xbzx.api.studygroup.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Choices for a new timing room: study-content tags and durations in seconds.
 */
public class TimingConfig implements Serializable {
    private static final long serialVersionUID = 1L;

    private List<String> tags;
    /**
     * Boxed Integer elements allow null entries, and each is returned exactly as stored.
     */
    private List<Integer> durations;

    public TimingConfig() {
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public List<Integer> getDurations() {
        return durations;
    }

    public void setDurations(List<Integer> durations) {
        this.durations = durations;
    }

}
