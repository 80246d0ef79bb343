package com.zero.xbzx.chat

import android.content.Intent
import android.content.pm.PackageInfo
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zero.xbzx.activitycenter.StubSession
import com.zero.hyzx.student.R
import com.zero.xbzx.common.event.BusEvent
import com.zero.xbzx.common.event.EventBus
import com.zero.xbzx.module.chat.presenter.PublicServiceActivity
import com.zero.xbzx.stub.server.StubServer
import com.zero.xbzx.ui.TitleBarLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Subsidy detail page (share): the title-bar share icon, ShareDialog's QQ share, the share_pic_result toast. */
@RunWith(RobolectricTestRunner::class)
class PublicServiceShareTest {
    @Before
    fun login() = StubSession.start()

    @After
    fun stop() = StubServer.stop()

    private fun open(shareUrl: String?): PublicServiceActivity =
        Robolectric.buildActivity(PublicServiceActivity::class.java, Intent().putExtra("info", subsidyConfig(shareUrl))).setup().get()

    /** Taps the share icon, then the sheet's item [item]; returns the toast it leads to. */
    private fun share(activity: PublicServiceActivity, item: String): String {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // past the double-tap guard
        activity.findViewById<TitleBarLayout>(R.id.titleView).rightIconView.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        val items = dialog.findViewById<View>(android.R.id.content) as ViewGroup
        val sheet = items.getChildAt(0) as ViewGroup
        (0 until sheet.childCount).map { sheet.getChildAt(it) as TextView }.first { it.text == item }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return ShadowToast.getTextOfLatestToast()
    }

    @Test
    fun shareIconOpensTheShareSheetAndQqReportsThroughThePage() {
        assertEquals(View.GONE, open(null).findViewById<TitleBarLayout>(R.id.titleView).rightIconView.visibility)

        val activity = open("https://h5.example/ps/p3001")
        assertEquals(View.VISIBLE, activity.findViewById<TitleBarLayout>(R.id.titleView).rightIconView.visibility)
        // no QQ on the device: "QQ好友" is refused up front, "QQ空间" goes to the SDK, which reports an error
        assertEquals("请安装QQ客户端！", share(activity, "QQ好友"))
        assertEquals("分享失败", share(activity, "QQ空间"))
        // QQ installed: the SDK stand-in cannot hand the share over and reports it cancelled
        shadowOf(activity.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mobileqq" })
        assertEquals("分享取消", share(activity, "QQ好友"))

        // the picture-share result on the bus
        EventBus.getInstance().post(BusEvent("share_pic_result"))
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast())
    }
}
