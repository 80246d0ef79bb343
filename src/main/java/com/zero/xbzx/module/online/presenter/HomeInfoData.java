/*
 * Holds the Online tab's sections as plain references: each setter stores what it is given and its
 * getter hands that back. Nothing is copied, checked or merged, so a later set replaces the
 * earlier value outright.
 */
package com.zero.xbzx.module.online.presenter;

import com.zero.xbzx.api.activity.mode.RecommendInfo;
import com.zero.xbzx.api.app.mode.Action;
import com.zero.xbzx.api.course.model.Course;
import com.zero.xbzx.api.home.OnlineReportInfo;
import com.zero.xbzx.api.home.PublicServiceConfig;
import com.zero.xbzx.api.question.model.ReportTeacherEntity;

import java.util.List;

/**
 * What the Online tab shows, gathered from its loads (OnlinePresenter fills it with the setters,
 * OnlineFragmentView reads the getters). A section stays null until its load brings something.
 */
public class HomeInfoData {
    /** Top banner (the home "study groups" entries). */
    private List<Action> banners;
    private List<Action> actions;
    private List<PublicServiceConfig> publicServices;
    /** Running group tasks (slideshows). */
    private List<RecommendInfo> studyPlans;
    private List<Course> courses;
    private List<ReportTeacherEntity> teachers;
    private OnlineReportInfo report;

    public List<Action> getBanners() {
        return banners;
    }

    /**
     * Fills banners, read back through getBanners.
     */
    public void setStudyGroups(List<Action> list) {
        banners = list;
    }

    public List<Action> getActions() {
        return actions;
    }

    public void setActions(List<Action> list) {
        actions = list;
    }

    public List<PublicServiceConfig> getPublicServices() {
        return publicServices;
    }

    public void setPublicServices(List<PublicServiceConfig> list) {
        publicServices = list;
    }

    public List<RecommendInfo> getStudyPlans() {
        return studyPlans;
    }

    /**
     * Fills studyPlans, read back through getStudyPlans.
     */
    public void setSlideshows(List<RecommendInfo> list) {
        studyPlans = list;
    }

    public List<Course> getCourses() {
        return courses;
    }

    /**
     * Fills courses, read back through getCourses.
     */
    public void setRecommendCourses(List<Course> list) {
        courses = list;
    }

    public List<ReportTeacherEntity> getTeachers() {
        return teachers;
    }

    /**
     * Fills teachers, read back through getTeachers.
     */
    public void setTeacherReports(List<ReportTeacherEntity> list) {
        teachers = list;
    }

    public OnlineReportInfo getReport() {
        return report;
    }

    /**
     * Fills report, read back through getReport.
     */
    public void setOnlineReport(OnlineReportInfo info) {
        report = info;
    }
}
