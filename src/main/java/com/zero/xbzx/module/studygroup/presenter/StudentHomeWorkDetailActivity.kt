package com.zero.xbzx.module.studygroup.presenter

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.zero.hyzx.student.R
import com.zero.xbzx.api.money.WorkListApi
import com.zero.xbzx.api.workcard.model.enums.RemarksStatus
import com.zero.xbzx.common.mvp.presenter.PresenterActivity
import com.zero.xbzx.common.okhttp.RetrofitHelper
import com.zero.xbzx.common.utils.DateUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/** One homework correction of the student (extra "groupId"); going back returns the same "groupId". */
class StudentHomeWorkDetailActivity : PresenterActivity() {
    private var loading: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.item_student_group)
        val groupId = intent.getStringExtra("groupId") ?: ""
        setResult(Activity.RESULT_OK, Intent().putExtra("groupId", groupId))
        val descTv = findViewById<TextView>(R.id.nameTv)
        loading = RetrofitHelper.create(WorkListApi::class.java).remarksDetail(groupId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                val group = response.result
                if (!response.isSuccess || group == null) {
                    descTv.text = response.message
                    return@subscribe
                }
                descTv.text = group.description
                findViewById<TextView>(R.id.stateTv).text =
                    RemarksStatus.values().firstOrNull { it.status == group.status.toString() }?.name ?: ""
                findViewById<TextView>(R.id.tv_latest_message).text = "上传时间：" + DateUtils.format(group.createTime)
            }, { descTv.text = "网络不给力，请稍后重试" })
    }

    override fun onDestroy() {
        loading?.dispose()
        super.onDestroy()
    }
}
