package com.zero.xbzx.module.usercenter.presenter

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.zero.hyzx.student.R
import com.zero.xbzx.api.user.AccountApi
import com.zero.xbzx.common.activity.ActivityStack
import com.zero.xbzx.common.mvp.AppBaseActivity
import com.zero.xbzx.common.mvp.base.BaseMvpView
import com.zero.xbzx.common.mvp.databind.DataBinder
import com.zero.xbzx.common.okhttp.RetrofitHelper
import com.zero.xbzx.common.utils.ToastUtils
import com.zero.xbzx.download.LogoutHelper
import com.zero.xbzx.ext.schedulerTransform
import com.zero.xbzx.module.login.model.UserPrefs
import com.zero.xbzx.config.AppConfig
import com.zero.xbzx.ui.TitleBarLayout
import com.zero.xbzx.ui.dialog.CommDialog
import java.io.File

/**
 * Settings: the cache (its size; tap clears it), account and security, and "退出登录", which ends
 * the session on the server and on this device and opens the login screen.
 */
class SettingActivity : AppBaseActivity<BaseMvpView, DataBinder<*, *>>() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        findViewById<TitleBarLayout>(R.id.titleView).leftIconView.setOnClickListener { finish() }
        findViewById<View>(R.id.settingCacheLayout).setOnClickListener {
            cacheDirs().forEach { it.listFiles()?.forEach { f -> f.deleteRecursively() } }
            ToastUtils.show("缓存已清除")
            showCacheSize()
        }
        findViewById<View>(R.id.settingAccountTv).setOnClickListener {
            if (UserPrefs.ensureLogin()) startActivity(Intent(this, AccountSecurityActivity::class.java))
        }
        val logoutTv = findViewById<TextView>(R.id.settingLogoutTv)
        logoutTv.visibility = if (UserPrefs.isLogin()) View.VISIBLE else View.GONE
        logoutTv.setOnClickListener { confirmLogout() }
        showCacheSize()
    }

    private fun cacheDirs(): List<File> = listOfNotNull(cacheDir, externalCacheDir)

    private fun showCacheSize() {
        val bytes = cacheDirs().sumOf { dir -> dir.walkTopDown().filter { it.isFile }.sumOf { it.length() } }
        findViewById<TextView>(R.id.settingCacheTv).text = String.format("%.1fM", bytes / 1024.0 / 1024.0)
    }

    private fun confirmLogout() {
        val dialog = CommDialog(this).setContentTitle("退出登录").setMessage("确定退出当前账号吗？")
        dialog.setCancleButton("取消") { dialog.dismiss() }
            .setPositiveButton("退出") {
                dialog.dismiss()
                logout()
            }.show()
    }

    private fun logout() {
        // The server's answer does not matter: this device signs out either way.
        RetrofitHelper.create(AccountApi::class.java).logout()
            .schedulerTransform()
            .subscribe({ signOut() }, { signOut() })
    }

    private fun signOut() {
        if (isFinishing) return
        LogoutHelper.logout()
        ActivityStack.getInstance().finishOthers(this)
        startActivity(Intent(this, AppConfig.getLoginActivityClass()))
        finish()
    }
}
