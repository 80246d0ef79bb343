package com.zero.xbzx.student

import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.zero.xbzx.App
import com.zero.xbzx.api.question.FreeQuestion
import com.zero.xbzx.config.AppConfig
import com.zero.xbzx.module.home.presenter.NewStudentMainActivity
import com.zero.xbzx.module.login.model.CommonPrefs
import com.zero.xbzx.module.rtc.RTCSignalClient

/**
 * The student app's Application (the manifest names it). It holds the promotion channel:
 * [popularizeChannel] is set at login from CommonPrefs or the storage file, and [channelCode]
 * is that channel, or the stored one before login has read it. From its start it receives the incoming
 * video calls (RTCSignalClient), is known to WeChat (a share's result comes back to wxapi.WXEntryActivity),
 * and has the star service of the last misc config reply until the main screen loads the config again.
 */
class MainApplication : App() {
    override fun onCreate() {
        super.onCreate()
        WXAPIFactory.createWXAPI(this, AppConfig.getWXAppId(), true).registerApp(AppConfig.getWXAppId())
        CommonPrefs.getSundryConfig(FreeQuestion::class.java)?.let { NewStudentMainActivity.updateStar(it.isCallEnabled, it.starConfig) }
        RTCSignalClient.getInstance().startReceiving()
    }

    companion object {
        @JvmStatic
        var popularizeChannel: Int = -1

        @JvmStatic
        val channelCode: Int
            get() = if (popularizeChannel >= 0) popularizeChannel else CommonPrefs.getPopularizeChannel()
    }
}
