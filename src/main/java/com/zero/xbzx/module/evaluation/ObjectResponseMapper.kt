/*
 * Step for flatMap that hands each submit response to ResultUtils.processorResult and continues
 * with its Observable, through one shared instance.
 */
package com.zero.xbzx.module.evaluation

import com.zero.xbzx.common.okhttp.result.ResultResponse
import com.zero.xbzx.common.okhttp.result.ResultUtils

import io.reactivex.Observable
import io.reactivex.functions.Function

class ObjectResponseMapper :
    Function<ResultResponse<Any>, Observable<ResultResponse<Any>>> {

    override fun apply(response: ResultResponse<Any>): Observable<ResultResponse<Any>> {
        return ResultUtils.processorResult(response)
    }

    companion object {
        val instance =
            ObjectResponseMapper()
    }
}
