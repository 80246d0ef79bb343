package com.zero.xbzx.module.studygroup.presenter2

import com.zero.xbzx.common.mvp.databind.ErrorCallback
import com.zero.xbzx.common.okhttp.result.ResultCode

/**
 * 错误回调
 */
class SilentErrorCallback : ErrorCallback {
    /**
     * Left empty on purpose: failures routed here produce no toast and no view call.
     */
    override fun onError(msg: String, code: ResultCode) {
        //nothing to do , please ignore this error
    }
}
