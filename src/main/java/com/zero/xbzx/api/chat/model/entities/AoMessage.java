/*
 * Persisted greenDAO entity in which every field is a stored column. The eight-argument
 * constructor takes them all in declaration order, and the empty one lets a message be built field
 * by field. No method checks values or ties groupId, sender and receiver together.
 */
package com.zero.xbzx.api.chat.model.entities;

import java.io.Serializable;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * One IM message of a question group (AO_MESSAGE table); the newest one by createTime is a group's lastMessage.
 */
@Entity
public class AoMessage implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * String primary key, so each message id maps to exactly one row.
     */
    @Id
    private String messageId;
    private String groupId;
    private String sender;
    private String receiver;
    private String content;
    /**
     * Raw ints that read as 0 when never set.
     */
    private int msgType;
    private int status;
    /**
     * Primitive long, so a message built empty has createTime 0 and sorts below any positive
     * createTime.
     */
    private long createTime;

    public AoMessage() {
    }

    public AoMessage(String messageId, String groupId, String sender, String receiver, String content, int msgType, int status, long createTime) {
        this.messageId = messageId;
        this.groupId = groupId;
        this.sender = sender;
        this.receiver = receiver;
        this.content = content;
        this.msgType = msgType;
        this.status = status;
        this.createTime = createTime;
    }

    public String getMessageId() {
        return this.messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getGroupId() {
        return this.groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getSender() {
        return this.sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getReceiver() {
        return this.receiver;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public String getContent() {
        return this.content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getMsgType() {
        return this.msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public int getStatus() {
        return this.status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getCreateTime() {
        return this.createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

}
