package com.zero.xbzx.module.rtc

import com.zero.xbzx.api.chat.model.entities.AoMessage
import com.zero.xbzx.common.okhttp.RetrofitHelper
import com.zero.xbzx.common.okhttp.result.ResultResponse
import com.zero.xbzx.module.login.model.UserPrefs
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import retrofit2.http.Body
import retrofit2.http.POST
import java.util.UUID

/** The message relay of the call signalling. */
interface SignalApi {
    @POST("xueba/im/send")
    fun send(@Body message: AoMessage): Observable<ResultResponse<Boolean>>
}

/**
 * The video-call side of the student: whether a call is running (since [callStartTime]) and the
 * messages the call flow sends to a room, made with this user as their sender and sent by [send].
 */
class RTCSignalClient private constructor() {
    /** When the running call started (ms), 0 when there is none. */
    @Volatile
    var callStartTime: Long = 0

    /** How long the running call has lasted (ms), 0 when there is none. */
    fun getCallingTime(): Long = if (callStartTime > 0) System.currentTimeMillis() - callStartTime else 0

    /** A new chat text message (msgType 0) from this user, to fill in and store. */
    fun getAoMessage(): AoMessage = newMessage().apply { msgType = 0 }

    /** A new signalling message from this user; the caller sets its type and room. */
    fun getUser(): AoMessage = newMessage()

    /** Sends [message] to its room (groupId) through the server, in the background. */
    fun send(message: AoMessage) {
        RetrofitHelper.create(SignalApi::class.java).send(message)
            .subscribeOn(Schedulers.io())
            .subscribe({}, { it.printStackTrace() })
    }

    private fun newMessage(): AoMessage = AoMessage().apply {
        messageId = UUID.randomUUID().toString()
        sender = UserPrefs.getUsername()
        createTime = System.currentTimeMillis()
    }

    companion object {
        private val INSTANCE = RTCSignalClient()

        @JvmStatic
        fun getInstance(): RTCSignalClient = INSTANCE
    }
}
