/*
 * Builds its layout in code, a title bar over one padded TextView, then fetches the member's
 * record through WorkChangeTaskApi.groupDetail by targetId. On success the text shows the
 * description and the status name; a failure only shows a toast. onDestroy disposes the pending
 * request.
 */
package com.zero.xbzx.module.studygroup.presenter

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import com.zero.xbzx.api.studygroup.WorkChangeTaskApi
import com.zero.xbzx.api.workcard.model.enums.RemarksStatus
import com.zero.xbzx.common.mvp.presenter.PresenterActivity
import com.zero.xbzx.common.okhttp.RetrofitHelper
import com.zero.xbzx.common.utils.ToastUtils
import com.zero.xbzx.ext.schedulerTransform
import com.zero.xbzx.ui.TitleBarLayout
import io.reactivex.disposables.Disposable

/** One homework-correction record of a group member (extras "targetId", "userName"). */
class WorkCorrectionDetailActivity : PresenterActivity() {
    private var request: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val content = TextView(this).apply { setPadding(40, 40, 40, 40) }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(TitleBarLayout(this@WorkCorrectionDetailActivity).apply {
                // With no userName, the title shows only the suffix.
                centerTitleView.text = "${intent.getStringExtra("userName") ?: ""}的作业"
                leftIconView.setOnClickListener { finish() }
            })
            addView(content)
        })
        // A missing targetId is sent as an empty string.
        request = RetrofitHelper.create(WorkChangeTaskApi::class.java).groupDetail(intent.getStringExtra("targetId") ?: "")
            .schedulerTransform()
            .subscribe({ response ->
                val group = response.result
                if (response.isSuccess && group != null) {
                    // Shows the description, a blank line, then the name RemarksStatus gives for
                    // status; either part falls back to empty when null.
                    content.text = "${group.description ?: ""}\n\n${RemarksStatus.getStatusName(group.status) ?: ""}"
                } else {
                    ToastUtils.show(response.message)
                }
            }, { ToastUtils.show(it.message ?: "获取作业失败") })
    }

    override fun onDestroy() {
        request?.dispose()
        super.onDestroy()
    }
}
