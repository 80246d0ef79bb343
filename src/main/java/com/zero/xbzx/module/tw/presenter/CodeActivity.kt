/*
 * Shows the string passed as the "info" extra as a QR code with the launcher icon as its logo,
 * sized to fit the space left in the layout. The image is built in a posted block once the views
 * have been measured, and the bitmap is kept so onDestroy can recycle it. finish always reports
 * RESULT_OK, which the calling screen uses to reload its data.
 */
package com.zero.xbzx.module.tw.presenter

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import com.uuzuche.lib_zxing.activity.CodeUtils
import com.zero.hyzx.student.R
import com.zero.xbzx.common.mvp.AppBaseActivity
import com.zero.xbzx.common.mvp.base.BasePresenter2
import com.zero.xbzx.common.mvp.databind.BasePresenter
import com.zero.xbzx.common.utils.DensityUtils
import com.zero.xbzx.util.IntentUtils
import kotlinx.android.synthetic.main.activity_tw_code.*

/**
 * 展示二维码
 */
class CodeActivity : AppBaseActivity<BasePresenter2<*>, BasePresenter<*, *>>() {

    // Every call to finish, from the back icon or elsewhere, returns RESULT_OK, so the caller's
    // onActivityResult always treats a return from here as success.
    override fun finish() {
        setResult(Activity.RESULT_OK)
        super.finish()
    }

    private var qrBitmap: Bitmap? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tw_code)
        val code = intent.getStringExtra("info")
        if (!code.isNullOrBlank()) {
            // Posting waits until layout has run; before that contentLayout.height and
            // notesTv.height would be 0 and the size below would be wrong.
            contentLayout.post {
                // Reserves 15 + 32 + 26 dp for the other parts of the layout; at 2 px per dp that
                // is 146 px, so a 1000 px container gives 854 px.
                val maxHeight = contentLayout.height - IntentUtils.dpToPx(this, 15f) - IntentUtils.dpToPx(this, 32f) - IntentUtils.dpToPx(this, 26f)
                val noteH = notesTv.height
                // With notes 100 px high, 854 − 100 = 754 px, then capped at 285 dp (570 px at 2
                // px per dp), so the image is a 570 px square.
                val resultH = (maxHeight - noteH).coerceAtMost(IntentUtils.dpToPx(this, 285f)).toInt()
                val layoutParams = codeIv.layoutParams
                layoutParams.height = resultH
                layoutParams.width = resultH
                codeIv.layoutParams = layoutParams
                val logo = BitmapFactory.decodeResource(resources, R.mipmap.icon_launcher)
                val maxSize = DensityUtils.dp2px(285f)
                qrBitmap = CodeUtils.createImage(code, resultH, resultH, logo)
                codeIv.setImageBitmap(qrBitmap)
            }
        }
        titleView.leftIconView.setOnClickListener { finish() }
    }

    override fun onDestroy() {
        // Recycling frees the bitmap's pixel memory; nulling it keeps a later call from touching
        // the recycled bitmap.
        qrBitmap?.recycle()
        qrBitmap = null
        super.onDestroy()
    }
}
