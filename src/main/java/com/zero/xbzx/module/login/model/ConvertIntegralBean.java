package com.zero.xbzx.module.login.model;

import java.io.Serializable;

/**
 * One item of the points shop (积分兑换) on the check-in screen: what it is ({@link #getType()}:
 * 0/2 voucher, 1 super VIP, 3 select-teacher card, 4 question card, 6 calligraphy box, 8 physical
 * goods), what it costs in points, and how it is shown.
 */
public class ConvertIntegralBean implements Serializable {
    private int type;
    private String id;
    private int points;
    private String description;
    private String title;
    private String grade;
    private String goodsUrl;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getGoodsUrl() {
        return goodsUrl;
    }

    public void setGoodsUrl(String goodsUrl) {
        this.goodsUrl = goodsUrl;
    }
}
