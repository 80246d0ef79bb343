/*
 * Backs the overtake poster screen, where setting info switches the submit button between two
 * labels.
 */
package com.zero.xbzx.module.studygroup.view

import android.view.View
import android.widget.TextView
import com.zero.hyzx.student.R
import com.zero.xbzx.api.calligraphy.model.CalligraphyInfo
import com.zero.xbzx.common.mvp.base.BasePresenter2
import com.zero.xbzx.ext.isActivityInvalid
import com.zero.xbzx.util.IntentUtils
import com.zero.xbzx.module.studygroup.presenter.OvertakePosterActivity

class OvertakePosterView : BasePresenter2<OvertakePosterActivity>() {

    override fun getLayoutId(): Int = R.layout.activity_overtake_poster

    var info: CalligraphyInfo? = null
        set(value) {
            field = value
            if (activity.isActivityInvalid()) return
            val tvSubmit = activity.findViewById<TextView>(R.id.tv_submit)
            tvSubmit.visibility = View.VISIBLE
            if (IntentUtils.isNotNull(value)) {
                tvSubmit.text = "查看结果"
            } else {
                tvSubmit.text = "立即报名"
            }
        }
}
