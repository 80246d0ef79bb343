/*
 * Posts a GroupComment as the JSON body of one request through a lazily created Retrofit service
 * and reports the outcome through a two-method callback; the single instance is reached through
 * getInstance.
 */
package com.zero.xbzx.module.chat.manager

import com.zero.xbzx.api.chat.model.GroupComment
import com.zero.xbzx.common.okhttp.RetrofitHelper
import com.zero.xbzx.common.okhttp.result.ResultResponse
import com.zero.xbzx.ext.schedulerTransform
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST

/** Comments on group records; the server stores the comment and answers it with its id and time. */
class CommentManager private constructor() {

    interface CommentApi {
        @POST("xueba/comment/add")
        fun addComment(@Body comment: GroupComment): Observable<ResultResponse<GroupComment>>
    }

    /**
     * For each request exactly one of the two methods is called.
     */
    interface Callback<T> {
        fun onSuccess(data: T)
        fun onFailure()
    }

    private val api by lazy { RetrofitHelper.create(CommentApi::class.java) }

    fun addComment(comment: GroupComment, callback: Callback<GroupComment>) {
        api.addComment(comment)
            .schedulerTransform()
            .subscribe({
                val saved = it.result
                // A success flag with a null result counts as a failure, so onSuccess always
                // receives the stored comment.
                if (it.isSuccess && saved != null) callback.onSuccess(saved) else callback.onFailure()
            }, { callback.onFailure() })
    }

    companion object {
        private val instance = CommentManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
