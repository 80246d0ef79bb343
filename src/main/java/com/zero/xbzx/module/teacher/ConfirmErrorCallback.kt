/*
 * Shared ErrorCallback singleton whose onError forwards to an empty handler, so a failed request
 * produces no toast and no view change.
 */
package com.zero.xbzx.module.teacher

import com.zero.xbzx.common.mvp.databind.ErrorCallback
import com.zero.xbzx.common.okhttp.result.ResultCode

// Confirmation errors are ignored.
object ConfirmErrorCallback : ErrorCallback  {
    override fun onError(msg : String, code : ResultCode) {
        handleError(msg, code)
    }

    private fun handleError(s: String, code: ResultCode) {

    }

}
