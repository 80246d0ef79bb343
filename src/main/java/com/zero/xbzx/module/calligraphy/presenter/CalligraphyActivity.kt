/*
 * Shows the calligraphy entry screen: the title bar's left icon closes it, and each of three image
 * buttons opens CalligraphyUserInfoActivity with a "group_type" extra of 1, 2 or 3.
 */
package com.zero.xbzx.module.calligraphy.presenter

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.zero.hyzx.student.R
import com.zero.xbzx.common.mvp.AppBaseActivity
import com.zero.xbzx.common.mvp.base.BaseMvpView
import com.zero.xbzx.common.mvp.databind.BasePresenter
import com.zero.xbzx.util.IntentUtils
import kotlinx.android.synthetic.main.activity_calligraphy.*

class CalligraphyActivity : AppBaseActivity<BaseMvpView, BasePresenter<*, *>>(), View.OnClickListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_calligraphy)
        titleView.apply {
            // All four views share this activity as their one listener, so onClick below has to
            // tell them apart by which view was passed in.
            val views = arrayOf<View>(
                    leftIconView,
                    primaryIv,
                    middleIv,
                    highIv)
            IntentUtils.setClickListeners(this@CalligraphyActivity, *views)
        }

    }

    override fun onClick(v: View?) {
        val title = titleView
        // Views are matched by equality against the four registered views; a click from any other
        // view falls through every branch and does nothing.
        if (v == title.leftIconView) {
            finish()
        } else if (v == primaryIv) {
            val intent = Intent(applicationContext, CalligraphyUserInfoActivity::class.java)
            // Only the group_type value differs between the three branches: primaryIv sends 1,
            // middleIv 2 and highIv 3.
            IntentUtils.putExtras(intent, "group_type" to 1)
            startActivity(intent)
        } else if (v == middleIv) {
            val intent = Intent(applicationContext, CalligraphyUserInfoActivity::class.java)
            IntentUtils.putExtras(intent, "group_type" to 2)
            startActivity(intent)
        } else if (v == highIv) {
            val intent = Intent(applicationContext, CalligraphyUserInfoActivity::class.java)
            IntentUtils.putExtras(intent, "group_type" to 3)
            startActivity(intent)
        }
    }
}
