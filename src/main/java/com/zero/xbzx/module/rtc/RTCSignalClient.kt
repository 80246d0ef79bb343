package com.zero.xbzx.module.rtc

import com.zero.xbzx.App
import com.zero.xbzx.api.chat.model.RoomUser
import com.zero.xbzx.api.chat.model.entities.AoMessage
import com.zero.xbzx.common.event.BusEvent
import com.zero.xbzx.common.event.EventBus
import com.zero.xbzx.common.okhttp.RetrofitHelper
import com.zero.xbzx.common.okhttp.result.ResultResponse
import com.zero.xbzx.ext.schedulerTransform
import com.zero.xbzx.module.login.model.UserPrefs
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import java.util.UUID

/** The message relay of the call signalling. */
interface SignalApi {
    @POST("xueba/im/send")
    fun send(@Body message: AoMessage): Observable<ResultResponse<Boolean>>

    /** The video calls to the signed-in user that the server has not delivered yet. */
    @GET("xueba/rtc/invitations")
    fun invitations(): Observable<ResultResponse<List<RoomUser>>>
}

/**
 * The video-call side of the student: whether a call is running (since [callStartTime]), the
 * messages the call flow sends to a room, made with this user as their sender and sent by [send],
 * and the calls that come in ([startReceiving]), each posted as `createRoomEvent` with its RoomUser.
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

    /**
     * Asks the server for incoming calls every [POLL_INTERVAL] ms while a user is signed in, for the
     * running Application; the next ask is set once the last one is answered.
     */
    fun startReceiving() {
        val app = App.instance()
        if (receivingApp === app) return
        receivingApp = app
        app.mainHandler().postDelayed({ receive(app) }, POLL_INTERVAL)
    }

    private fun receive(app: App) {
        if (receivingApp !== app) return
        val next = { app.mainHandler().postDelayed({ receive(app) }, POLL_INTERVAL) }
        if (!UserPrefs.isLogin()) {
            next()
            return
        }
        RetrofitHelper.create(SignalApi::class.java).invitations()
            .schedulerTransform()
            .subscribe({ response ->
                if (response.isSuccess) response.result?.forEach { EventBus.getInstance().post(BusEvent("createRoomEvent", it)) }
                next()
            }, { next() })
    }

    private fun newMessage(): AoMessage = AoMessage().apply {
        messageId = UUID.randomUUID().toString()
        sender = UserPrefs.getUsername()
        createTime = System.currentTimeMillis()
    }

    companion object {
        const val POLL_INTERVAL = 3000L
        private val INSTANCE = RTCSignalClient()
        private var receivingApp: App? = null

        @JvmStatic
        fun getInstance(): RTCSignalClient = INSTANCE
    }
}
