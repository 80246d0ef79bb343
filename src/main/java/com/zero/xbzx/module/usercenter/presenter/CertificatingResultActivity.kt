/*
 * Shows the user's stored real-name certification result and lets them start certification again.
 * onCreate sets the title and wires the retry button to the real-name dialog and the back icon to
 * finish. It then calls loadRealNameInfo, which parses a JSON record from CommonConfigStore into a
 * GiftRecord and fills in the masked name, masked identity, school and formatted time. onNewIntent
 * calls the same loader, so the screen reflects whatever record is stored at that moment.
 */
package com.zero.xbzx.module.usercenter.presenter

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import com.zero.hyzx.student.R
import com.zero.xbzx.common.mvp.AppBaseActivity
import com.zero.xbzx.common.mvp.base.BaseMvpView
import com.zero.xbzx.common.mvp.databind.BasePresenter
import com.zero.xbzx.common.okhttp.GsonCreator
import com.zero.xbzx.common.utils.ClickUtils
import com.zero.xbzx.common.utils.DateUtils2
import com.zero.xbzx.common.utils.PhoneMasker
import com.zero.xbzx.download.CommonConfigStore
import com.zero.xbzx.util.IntentUtils
import com.zero.xbzx.model.GiftRecord
import com.zero.xbzx.module.realname.RealNameDialogHelper

class CertificatingResultActivity : AppBaseActivity<BaseMvpView, BasePresenter<BaseMvpView, *>>() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_certificating_result)

        findViewById<TextView>(R.id.tv_title).text = "实名认证"

        findViewById<TextView>(R.id.btn_certify_again).setOnClickListener {
            // Taps that ClickUtils reports as too quick are dropped, so repeated taps do not open
            // stacked dialogs.
            if (ClickUtils.isFastClick()) {
                return@setOnClickListener
            }
            RealNameDialogHelper().showRealNameDialog(this)
        }

        loadRealNameInfo()

        findViewById<ImageView>(R.id.iv_navigate_icon).setOnClickListener {
            finish()
        }
    }

    private fun loadRealNameInfo() {
        val json = CommonConfigStore.getString("user_real_info", "")
        // With the default empty string, Gson returns null, so giftRecord can be null and every
        // field read below goes through ?. with a fallback.
        val giftRecord = GsonCreator.getGson().fromJson(json, GiftRecord::class.java)
        // When the record fails this check, the views keep their layout contents.
        if (IntentUtils.isNotEmpty(giftRecord)) {
            findViewById<TextView>(R.id.tv_user_real_name).text = PhoneMasker.maskName(giftRecord?.label ?: "")
            findViewById<TextView>(R.id.tv_user_identity_mark).text = PhoneMasker.maskIdentity(giftRecord?.value ?: "")
            findViewById<TextView>(R.id.schoolNameTv).text = giftRecord?.extra ?: ""
            findViewById<TextView>(R.id.tv_user_name).text = DateUtils2.format(DateUtils2.DatePattern.yyyy_MM_dd_HH_mm_ss3, giftRecord?.timestamp
                    ?: 0L)
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        loadRealNameInfo()
    }
}
