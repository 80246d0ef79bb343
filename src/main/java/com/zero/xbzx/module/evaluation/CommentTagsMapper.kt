/*
 * Step for flatMap that hands each comment-tag response to ResultUtils.processorResult and
 * continues the stream with the Observable it returns; one shared instance serves every request.
 */
package com.zero.xbzx.module.evaluation

import com.zero.xbzx.api.evaluation.CommentTagsResult
import com.zero.xbzx.common.okhttp.result.ResultResponse
import com.zero.xbzx.common.okhttp.result.ResultUtils

import io.reactivex.Observable
import io.reactivex.functions.Function

class CommentTagsMapper :
    Function<ResultResponse<CommentTagsResult?>?, Observable<ResultResponse<CommentTagsResult?>>> {

    override fun apply(response: ResultResponse<CommentTagsResult?>): Observable<ResultResponse<CommentTagsResult?>> {
        return ResultUtils.processorResult(response)
    }

    companion object {
        val instance =
            CommentTagsMapper()
    }
}
