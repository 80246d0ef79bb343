/*
 * Serializable record filled through setters. type and way hold raw ints, so
 * OrderType.getOrderType(type) turns type back into an enum and returns null for an unknown value.
 */
package com.zero.xbzx.api.chat.model.entities;

import java.io.Serializable;

/**
 * A use record of a card or star: type is an OrderType value, way a PayWay type.
 */
public class PayOrder implements Serializable {
    private static final long serialVersionUID = 1L;

    private String orderId;
    private int type;
    private int way;
    /**
     * Primitive long, 0 when unset; this class states no unit.
     */
    private long amount;
    private long createTime;

    public PayOrder() {
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getWay() {
        return way;
    }

    public void setWay(int way) {
        this.way = way;
    }

    public long getAmount() {
        return amount;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

}
