package com.zero.xbzx.ui.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.Window
import android.widget.LinearLayout
import android.widget.TextView
import com.zero.xbzx.util.IntentUtils

/**
 * A bottom sheet to choose between capturing (a photo, or a video after [setVideo]) and picking from the album,
 * with a cancel row. A choice dismisses the sheet and calls the listener. Built in code.
 */
class StartCameraDialog(context: Context) : Dialog(context) {

    interface OnItemClickListener {
        fun onStartCapture()
        fun onPicImage()
    }

    private var listener: OnItemClickListener? = null
    private val captureView = row(context, "拍照")
    private val albumView = row(context, "从相册选择")
    private val cancelView = row(context, "取消")

    init {
        val corner = IntentUtils.dpToPx(context, 12f)
        val rowHeight = IntentUtils.dpToPx(context, 52f).toInt()
        val gapHeight = IntentUtils.dpToPx(context, 8f).toInt()
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            background = GradientDrawable().apply {
                setColor(Color.WHITE)
                cornerRadii = FloatArray(8) { i -> if (i < 4) corner else 0f }
            }
            addView(captureView, LinearLayout.LayoutParams(-1, rowHeight))
            addView(line(context), LinearLayout.LayoutParams(-1, 1))
            addView(albumView, LinearLayout.LayoutParams(-1, rowHeight))
            addView(View(context).apply { setBackgroundColor(Color.parseColor("#F5F5F5")) },
                LinearLayout.LayoutParams(-1, gapHeight))
            addView(cancelView, LinearLayout.LayoutParams(-1, rowHeight))
        }
        captureView.setOnClickListener { dismiss(); listener?.onStartCapture() }
        albumView.setOnClickListener { dismiss(); listener?.onPicImage() }
        cancelView.setOnClickListener { dismiss() }
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(root)
        window?.let {
            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            it.setGravity(Gravity.BOTTOM)
            it.setLayout(-1, -2)
        }
    }

    private var video = false

    /** true: the capture row records a video ([updateUIForUpdateAvatar] shows it). */
    fun setVideo(video: Boolean) {
        this.video = video
    }

    /** Labels the rows for what is being replaced: a photo, or a video after [setVideo]. */
    fun updateUIForUpdateAvatar() {
        captureView.text = if (video) "拍摄视频" else "拍照"
        albumView.text = if (video) "从相册选择视频" else "从相册选择"
    }

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        this.listener = listener
    }

    private fun row(context: Context, text: String) = TextView(context).apply {
        this.text = text
        gravity = Gravity.CENTER
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        setTextColor(Color.parseColor("#333333"))
    }

    private fun line(context: Context) = View(context).apply { setBackgroundColor(Color.parseColor("#EEEEEE")) }
}
