package com.zero.xbzx.config

import android.app.Activity
import com.zero.hyzx.student.R
import com.zero.xbzx.App
import java.io.File

/**
 * The app's settings. This build is the student app (not the teacher or parent one).
 * The server's base URL is a setting: the value given to [setBaseUrl], else the system property
 * `app.base.url`, else a local address.
 */
object AppConfig {
    private const val DEFAULT_BASE_URL = "http://127.0.0.1:8080/"
    private const val LOGIN_ACTIVITY = "com.zero.xbzx.module.login.presenter.StudentLoginActivity"

    private var configuredBaseUrl: String? = null

    /** Whether the share entries (WeChat, QQ) are offered. */
    @JvmField
    var shareEnabled: Boolean = System.getProperty("app.share.enabled", "true").toBoolean()

    @JvmStatic
    fun getBaseUrl(): String = configuredBaseUrl ?: System.getProperty("app.base.url") ?: DEFAULT_BASE_URL

    /** Set by the start or a test; null goes back to the system property or the default. */
    @JvmStatic
    fun setBaseUrl(url: String?) {
        configuredBaseUrl = url
    }

    @JvmStatic
    fun isStudent(): Boolean = true

    @JvmStatic
    fun isTeacherApp(): Boolean = false

    @JvmStatic
    fun isParentApp(): Boolean = false

    /** The screen that [com.zero.xbzx.module.login.model.UserPrefs.ensureLogin] opens. */
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun getLoginActivityClass(): Class<out Activity> = Class.forName(LOGIN_ACTIVITY) as Class<out Activity>

    /** The app's cache folder (absolute path). */
    @JvmStatic
    fun getCachePath(): String {
        val context = App.instance().context
        return (context.externalCacheDir ?: context.cacheDir).absolutePath
    }

    /** A folder for files that are made and shared at once (share images). */
    @JvmStatic
    fun tempDirectory(): File {
        val dir = File(getCachePath(), "temp")
        if (!dir.exists()) {
            dir.mkdirs()
        }
        return dir
    }

    /** The launcher icon (mipmap `icon_launcher`). */
    @JvmStatic
    fun getLauncherRes(): Int = R.mipmap.icon_launcher

    /** WeChat Open SDK app id (system property `app.wx.appid`). */
    @JvmStatic
    fun getWXAppId(): String = System.getProperty("app.wx.appid", "YOUR_WX_APP_ID")

    /** QQ (Tencent) SDK app id (system property `app.qq.appid`). */
    @JvmStatic
    fun getTententId(): String = System.getProperty("app.qq.appid", "YOUR_QQ_APP_ID")
}
