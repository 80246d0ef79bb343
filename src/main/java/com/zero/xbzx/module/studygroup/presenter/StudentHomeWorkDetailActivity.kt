/*
 * Loads one homework correction by groupId through WorkListApi.remarksDetail and binds it into a
 * HomeWorkListAdapter row built over the screen's content view. The request is kept so onDestroy
 * can dispose it.
 */
package com.zero.xbzx.module.studygroup.presenter

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.zero.hyzx.student.R
import com.zero.xbzx.api.money.WorkListApi
import com.zero.xbzx.common.mvp.presenter.PresenterActivity
import com.zero.xbzx.common.okhttp.RetrofitHelper
import com.zero.xbzx.ext.schedulerTransform
import com.zero.xbzx.module.studygroup.adapter.HomeWorkListAdapter
import io.reactivex.disposables.Disposable

/** One homework correction of the student (extra "groupId"); going back returns the same "groupId". */
class StudentHomeWorkDetailActivity : PresenterActivity() {
    private var loading: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.item_student_group)
        val groupId = intent.getStringExtra("groupId") ?: ""
        // The result is set before loading, so going back returns RESULT_OK and the groupId even
        // when the load fails.
        setResult(Activity.RESULT_OK, Intent().putExtra("groupId", groupId))
        val row = HomeWorkListAdapter.Holder(findViewById(android.R.id.content))
        val descTv = row.nameTv
        loading = RetrofitHelper.create(WorkListApi::class.java).remarksDetail(groupId)
            .schedulerTransform()
            .subscribe({ response ->
                val group = response.result
                // A failed answer or a null result shows the server message in the row's name text
                // instead of binding the row.
                if (!response.isSuccess || group == null) {
                    descTv.text = response.message
                    return@subscribe
                }
                row.bind(group)
            }, { descTv.text = "网络不给力，请稍后重试" })
    }

    override fun onDestroy() {
        loading?.dispose()
        super.onDestroy()
    }
}
