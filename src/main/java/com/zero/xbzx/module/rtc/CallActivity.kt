package com.zero.xbzx.module.rtc

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.zero.hyzx.student.R
import com.zero.xbzx.App
import com.zero.xbzx.api.chat.model.RoomUser
import com.zero.xbzx.common.ImageLoader
import com.zero.xbzx.common.event.BusEvent
import com.zero.xbzx.common.event.EventBus
import com.zero.xbzx.common.mvp.presenter.PresenterActivity

/**
 * The video call with a teacher: extras `user_info` / `user_other_info` (RoomUser: the room and the
 * other side), `is_open_camera` (whether this side starts with its camera on). Hanging up ends the
 * call (RTCSignalClient's call time back to 0, the pending call cleared) and posts `userLeftEvent`.
 */
class CallActivity : PresenterActivity() {
    private var cameraOn = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_call)
        val other = intent.getSerializableExtra("user_other_info") as? RoomUser
            ?: intent.getSerializableExtra("user_info") as? RoomUser
        cameraOn = intent.getBooleanExtra("is_open_camera", false)
        ImageLoader.load(other?.avatar, findViewById<ImageView>(R.id.callAvatarIv), R.mipmap.default_avatar)
        findViewById<TextView>(R.id.callNameTv).text = other?.nickname ?: other?.username ?: ""
        val cameraTv = findViewById<TextView>(R.id.callCameraTv)
        cameraTv.text = if (cameraOn) "关闭摄像头" else "打开摄像头"
        cameraTv.setOnClickListener {
            cameraOn = !cameraOn
            cameraTv.text = if (cameraOn) "关闭摄像头" else "打开摄像头"
        }
        findViewById<TextView>(R.id.callHangUpTv).setOnClickListener { finish() }
    }

    override fun onDestroy() {
        if (isFinishing) {
            RTCSignalClient.getInstance().callStartTime = 0
            App.instance().hasPendingCall = false
            App.instance().pendingCallUser = null
            EventBus.getInstance().post(BusEvent("userLeftEvent"))
        }
        super.onDestroy()
    }
}
