/*
 * Step for flatMap that hands each previous-evaluation response to ResultUtils.processorResult and
 * continues the stream with the Observable it returns; one shared instance serves every request.
 */
package com.zero.xbzx.module.evaluation

import com.zero.xbzx.api.evaluation.CommentRequestParams
import com.zero.xbzx.common.okhttp.result.ResultResponse
import com.zero.xbzx.common.okhttp.result.ResultUtils

import io.reactivex.Observable
import io.reactivex.functions.Function

class CommentRequestMapper :
    Function<ResultResponse<CommentRequestParams?>, Observable<ResultResponse<CommentRequestParams?>>> {

    override fun apply(response: ResultResponse<CommentRequestParams?>): Observable<ResultResponse<CommentRequestParams?>> {
        return ResultUtils.processorResult(response)
    }

    companion object {
        val instance =
            CommentRequestMapper()
    }
}
