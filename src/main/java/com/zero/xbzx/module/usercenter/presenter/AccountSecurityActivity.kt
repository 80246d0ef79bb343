package com.zero.xbzx.module.usercenter.presenter

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.zero.hyzx.student.R
import com.zero.xbzx.common.event.BusEvent
import com.zero.xbzx.common.event.EventBus
import com.zero.xbzx.common.mvp.AppBaseActivity
import com.zero.xbzx.common.mvp.databind.DataBinder
import com.zero.xbzx.download.CommonConfigStore
import com.zero.xbzx.module.accountsecurity.AccountSecurityPresenter
import com.zero.xbzx.module.login.presenter.LoginActivity
import com.zero.xbzx.config.AppConfig
import com.zero.xbzx.ui.TitleBarLayout

/**
 * Account and security: the bound phone (tap: bind or change it), the login password (tap: set or
 * change it), and the personalised-recommendation switch. Both rows open the login screen's
 * bind-phone / set-password step.
 */
class AccountSecurityActivity : AppBaseActivity<AccountSecurityPresenter, DataBinder<*, *>>() {

    override fun getViewDelegateClass(): Class<AccountSecurityPresenter> = AccountSecurityPresenter::class.java

    override fun bindEventListener() {
        mViewDelegate.get<TitleBarLayout>(R.id.titleView).leftIconView.setOnClickListener { finish() }
        (mViewDelegate.get<View>(R.id.tv_phone).parent as View).setOnClickListener {
            openLoginStep(LoginActivity.ACTION_BIND_PHONE)
        }
        (mViewDelegate.get<View>(R.id.tv_password).parent as View).setOnClickListener {
            openLoginStep(LoginActivity.ACTION_SET_PASSWORD)
        }
        mViewDelegate.get<View>(R.id.recommend_choice_iv).setOnClickListener {
            val show = !CommonConfigStore.getBoolean("is_show_recommend", true)
            CommonConfigStore.putBoolean("is_show_recommend", show)
            mViewDelegate.refreshRecommendSwitch()
            EventBus.getInstance().post(BusEvent("show_recommend_event", show))
        }
    }

    private fun openLoginStep(action: String) {
        startActivity(Intent(this, AppConfig.getLoginActivityClass()).putExtra(LoginActivity.EXTRA_ACTION, action))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        changeStatusBarTextImgColor(true)
    }

    override fun onResume() {
        super.onResume()
        mViewDelegate.refreshSecurityInfo()
        mViewDelegate.refreshRecommendSwitch()
    }
}
