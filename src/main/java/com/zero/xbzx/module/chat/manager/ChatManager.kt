package com.zero.xbzx.module.chat.manager

import com.zero.xbzx.common.okhttp.RetrofitHelper
import com.zero.xbzx.common.okhttp.result.ResultResponse
import com.zero.xbzx.ext.schedulerTransform
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/** Likes on group records (check-ins, overtake check-ins ...), typed by ImContentType code. */
class ChatManager private constructor() {

    interface FavourApi {
        @FormUrlEncoded
        @POST("xueba/favour")
        fun favour(@Field("id") id: String, @Field("type") type: Int, @Field("favour") favour: Boolean): Observable<ResultResponse<Boolean>>
    }

    /** Called when the server did not take the like, so the caller can undo what it showed. */
    fun interface FavourCallback {
        fun onFavourChanged()
    }

    private val api by lazy { RetrofitHelper.create(FavourApi::class.java) }

    /** Sets the user's like of record [id] to [isFavour]. */
    fun favour(id: String, type: Int, isFavour: Boolean, callback: FavourCallback?) {
        api.favour(id, type, isFavour)
            .schedulerTransform()
            .subscribe({ if (!it.isSuccess || it.result != true) callback?.onFavourChanged() }, { callback?.onFavourChanged() })
    }

    fun changeFavour(id: String, type: Int, isFavour: Boolean, callback: FavourCallback?) = favour(id, type, isFavour, callback)

    companion object {
        private val instance = ChatManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
