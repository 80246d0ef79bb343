package com.zero.xbzx.module.login.model;

import java.io.Serializable;
import java.util.List;

/** One node of the grade tree (stage -> grade) that the server sends and StudentPrefs caches. */
public class UserLabelTreeNode implements Serializable {
    private String code;
    private String name;
    private List<UserLabelTreeNode> children;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<UserLabelTreeNode> getChildren() {
        return children;
    }

    public void setChildren(List<UserLabelTreeNode> children) {
        this.children = children;
    }
}
