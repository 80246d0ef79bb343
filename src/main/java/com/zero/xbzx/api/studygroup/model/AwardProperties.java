/*
 * Groups a challenge's configuration into one serializable bean: two boxed counts plus a list of
 * PhaseAwards steps and a list of ChallengeTask entries. ChallengeVo carries it as its config
 * half.
 */
package com.zero.xbzx.api.studygroup.model;

import java.io.Serializable;
import java.util.List;

/**
 * The challenge's rules: total cards, days to finish, reward steps and daily tasks.
 */
public class AwardProperties implements Serializable {
    private static final long serialVersionUID = 1L;

    private Integer totalAward;
    private Integer finish;
    /**
     * Both lists are held by the reference given to the setter and stay null until set, so
     * iterating an unset list throws NullPointerException.
     */
    private List<PhaseAwards> phaseAwards;
    private List<ChallengeTask> tasks;

    public AwardProperties() {
    }

    public Integer getTotalAward() {
        return totalAward;
    }

    public void setTotalAward(Integer totalAward) {
        this.totalAward = totalAward;
    }

    public Integer getFinish() {
        return finish;
    }

    public void setFinish(Integer finish) {
        this.finish = finish;
    }

    public List<PhaseAwards> getPhaseAwards() {
        return phaseAwards;
    }

    public void setPhaseAwards(List<PhaseAwards> phaseAwards) {
        this.phaseAwards = phaseAwards;
    }

    public List<ChallengeTask> getTasks() {
        return tasks;
    }

    public void setTasks(List<ChallengeTask> tasks) {
        this.tasks = tasks;
    }

}
