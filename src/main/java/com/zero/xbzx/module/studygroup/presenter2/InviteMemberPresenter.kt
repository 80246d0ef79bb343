/*
 * Loads and sends study-room invitations for the timing invite screen. loadInviteList sends page,
 * roomId and studyId as a map and passes the users to the view with a first-page flag; its
 * failures go to InviteListErrorCallback. inviteMember invites one username to a room and, on
 * success, has the view mark that user as invited. Its failures are toasted with the server
 * message or a fixed fallback text.
 */
package com.zero.xbzx.module.studygroup.presenter2

import com.zero.xbzx.api.studyGroup.model.InvitUserInfo
import com.zero.xbzx.api.studygroup.InviteMemberApi
import com.zero.xbzx.common.mvp.databind.BasePresenter
import com.zero.xbzx.common.mvp.databind.ErrorCallback
import com.zero.xbzx.common.mvp.databind.SuccessCallback
import com.zero.xbzx.common.okhttp.RetrofitHelper
import com.zero.xbzx.common.okhttp.result.ResultCode
import com.zero.xbzx.common.okhttp.result.ResultResponse
import com.zero.xbzx.common.utils.ToastUtils
import com.zero.xbzx.module.studygroup.view.TimingInviteMemberPresenter

class InviteMemberPresenter:BasePresenter<TimingInviteMemberPresenter,InviteMemberApi>() {
    override fun createApi(): InviteMemberApi = RetrofitHelper.create(InviteMemberApi::class.java)

    public fun loadInviteList(page: Int, roomId: String, studyId: String) {
        // The keys page, roomId and studyId name the values sent to invitelist; page == 1 marks
        // the first page, so page 1 gives true and page 2 gives false.
        request(api.invitelist(mapOf("page" to page, "roomId" to roomId, "studyId" to studyId)),object : SuccessCallback<ResultResponse<InvitUserInfo>>{
            override fun onSuccess(response: ResultResponse<InvitUserInfo>) {
                view?.showInviteUsers(response.result as InvitUserInfo, page == 1)
            }
        },InviteListErrorCallback())
    }

    /**
     * Progress is shown before the request, and both callbacks hide it; on success this happens
     * after markInvited(username).
     */
    public fun inviteMember(roomId: String, username: String) {
        view.showLoading("邀请中...")
        request(api.invite(roomId,username),object : SuccessCallback<ResultResponse<Boolean>>{
            override fun onSuccess(response: ResultResponse<Boolean>) {
                view?.markInvited(username)
                view.hideLoading()
            }
        },object : ErrorCallback{
            override fun onError(msg: String, code: ResultCode) {
                view.hideLoading()
                if (!msg.isBlank()) {
                    ToastUtils.show(msg)
                } else {
                    ToastUtils.show("邀请失败")
                }
            }
        })

    }
}
