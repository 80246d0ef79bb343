package com.zero.xbzx.api.studyGroup.model;

import com.zero.xbzx.api.chat.model.InviteUser;
import java.io.Serializable;
import java.util.List;

/**
 * A page of members who can be invited to a timing room.
 */
public class InvitUserInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private List<InviteUser> inviteUserList;

    public InvitUserInfo() {
    }

    public List<InviteUser> getInviteUserList() {
        return inviteUserList;
    }

    public void setInviteUserList(List<InviteUser> inviteUserList) {
        this.inviteUserList = inviteUserList;
    }

}
