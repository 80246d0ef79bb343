/*
 * Shared error handler for invite-list loading: it toasts the server message, or a fixed
 * fetch-failure text when the message is blank.
 */
package com.zero.xbzx.module.studygroup.presenter2

import com.zero.xbzx.common.mvp.databind.ErrorCallback
import com.zero.xbzx.common.okhttp.result.ResultCode
import com.zero.xbzx.common.utils.ToastUtils

class InviteListErrorCallback : ErrorCallback{
    override fun onError(msg: String, code: ResultCode) {
        if (!msg.isBlank()) {
            ToastUtils.show(msg)
        } else {
            ToastUtils.show("获取数据失败")
        }
    }
}
