package com.zero.xbzx.module.login.presenter

import android.os.Bundle
import android.os.CountDownTimer
import android.widget.ImageView
import android.widget.TextView
import com.zero.hyzx.student.R
import com.zero.xbzx.api.app.mode.CommerInfo
import com.zero.xbzx.common.ImageLoader
import com.zero.xbzx.common.mvp.AppBaseActivity
import com.zero.xbzx.common.mvp.base.BaseMvpView
import com.zero.xbzx.common.mvp.databind.DataBinder

/**
 * The commercial splash (extra "commerInfo"): its image for its duration (3 s when none is given)
 * with a "跳过" countdown; when it ends or is skipped, [navigateNext] and this screen closes.
 */
abstract class CommerActivity : AppBaseActivity<BaseMvpView, DataBinder<*, *>>() {
    private var timer: CountDownTimer? = null
    private var moved = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_commer)
        val info = intent.getSerializableExtra("commerInfo") as? CommerInfo
        ImageLoader.load(info?.imgUrl, findViewById<ImageView>(R.id.commerIv))
        val skipTv = findViewById<TextView>(R.id.commerSkipTv)
        skipTv.setOnClickListener { moveOn() }
        val seconds = if (info != null && info.duration > 0) info.duration else 3
        skipTv.text = "跳过 $seconds"
        timer = object : CountDownTimer(seconds * 1000L, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                skipTv.text = "跳过 ${(millisUntilFinished + 999) / 1000}"
            }

            override fun onFinish() {
                moveOn()
            }
        }.start()
    }

    private fun moveOn() {
        if (moved) return
        moved = true
        timer?.cancel()
        navigateNext()
        finish()
    }

    /** The next screen after the commercial splash. */
    abstract fun navigateNext()

    override fun onDestroy() {
        timer?.cancel()
        super.onDestroy()
    }
}
