package com.zero.xbzx.module.login.model;

import java.io.Serializable;

/** A chosen grade set: the education codes picked and the stage (学段) they belong to. */
public class UserLabel implements Serializable {
    private String[] grades;
    private String academic;

    public String[] getGrades() {
        return grades;
    }

    public void setGrades(String[] grades) {
        this.grades = grades;
    }

    public String getAcademic() {
        return academic;
    }

    public void setAcademic(String academic) {
        this.academic = academic;
    }
}
