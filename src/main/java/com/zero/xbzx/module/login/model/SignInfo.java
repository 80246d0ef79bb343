package com.zero.xbzx.module.login.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * The daily check-in state (签到) as the server sends it: the user's check-in row, the points grid
 * of the week, the tasks that earn points, and, after checking in, what it gave (goods 0 = points,
 * 1 = a question card, 2 = super VIP days; {@link #getResult()} describes it).
 */
public class SignInfo implements Serializable {
    private SignInfoBean signInfo;
    private List<PointsInfosBean> pointsInfos;
    private List<TaskInfosBean> taskInfos;
    private int goods;
    private int points;
    private String result;

    public SignInfoBean getSignInfo() {
        return signInfo;
    }

    public void setSignInfo(SignInfoBean signInfo) {
        this.signInfo = signInfo;
    }

    public List<PointsInfosBean> getPointsInfos() {
        return pointsInfos;
    }

    public void setPointsInfos(List<PointsInfosBean> pointsInfos) {
        this.pointsInfos = pointsInfos;
    }

    public List<TaskInfosBean> getTaskInfos() {
        return taskInfos;
    }

    public void setTaskInfos(List<TaskInfosBean> taskInfos) {
        this.taskInfos = taskInfos;
    }

    public int getGoods() {
        return goods;
    }

    public void setGoods(int goods) {
        this.goods = goods;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    /** The user's check-in row: checked in today, days in a row, points held. */
    public static class SignInfoBean implements Serializable {
        @SerializedName("isSigned")
        private boolean signed;
        private int persist;
        private int points;

        public boolean isSigned() {
            return signed;
        }

        public void setSigned(boolean signed) {
            this.signed = signed;
        }

        public int getPersist() {
            return persist;
        }

        public void setPersist(int persist) {
            this.persist = persist;
        }

        public int getPoints() {
            return points;
        }

        public void setPoints(int points) {
            this.points = points;
        }
    }

    /** One day of the points grid: what the day gives and whether it is checked in. */
    public static class PointsInfosBean implements Serializable {
        private int goods;
        private int points;
        @SerializedName("isSigned")
        private boolean signed;

        public int getGoods() {
            return goods;
        }

        public void setGoods(int goods) {
            this.goods = goods;
        }

        public int getPoints() {
            return points;
        }

        public void setPoints(int points) {
            this.points = points;
        }

        public boolean isSigned() {
            return signed;
        }

        public void setSigned(boolean signed) {
            this.signed = signed;
        }
    }

    /** A task that earns points. */
    public static class TaskInfosBean implements Serializable {
        private String id;
        private int type;
        private int points;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getPoints() {
            return points;
        }

        public void setPoints(int points) {
            this.points = points;
        }
    }
}
