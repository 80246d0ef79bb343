/*
 * Shared SuccessCallback singleton with an empty onSuccess, used where a Boolean reply needs no
 * handling.
 */
package com.zero.xbzx.module.teacher

import com.zero.xbzx.common.mvp.databind.SuccessCallback
import com.zero.xbzx.common.okhttp.result.ResultResponse

// The confirmation result is not used.
object ConfirmSuccessCallback : SuccessCallback<ResultResponse<Boolean>> {
    override fun onSuccess(response: ResultResponse<Boolean>) {

    }

}
