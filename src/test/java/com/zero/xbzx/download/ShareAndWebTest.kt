/*
 * Checks three things without a server. The first is that WebActivity takes its URL and title from
 * two intent extras. The second is that ShareHelper writes a captured view to a file and reports
 * its QQ share through the given IUiListener. The WeChat and QQ shares are refused with toasts
 * while no client package is installed. The third is the pure FileTypeMapper and NumberFormatter
 * helpers.
 */
package com.zero.xbzx.download

import android.content.Intent
import android.content.pm.PackageInfo
import android.view.View
import com.tencent.smtt.sdk.WebView
import com.tencent.tauth.IUiListener
import com.tencent.tauth.UiError
import com.zero.hyzx.student.R
import com.zero.xbzx.activitycenter.StubSession.waitFor
import com.zero.xbzx.module.h5.WebActivity
import com.zero.xbzx.ui.TitleBarLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

/** The web page screen, the share helpers, and the file-type and count helpers. */
@RunWith(RobolectricTestRunner::class)
class ShareAndWebTest {

    @Test
    fun webPageOpensUrlWithTitle() {
        // The extra keys name the URL to load and the centre title of the title bar.
        val intent = Intent(RuntimeEnvironment.getApplication(), WebActivity::class.java)
            .putExtra("intent_key_for_web_view", "http://service.example/h5/report.html")
            .putExtra("intent_title_for_web_view", "专属学情报告")
        val activity = Robolectric.buildActivity(WebActivity::class.java, intent).setup().get()
        val title = activity.findViewById<TitleBarLayout>(R.id.titleView).centerTitleView.text.toString()
        assertEquals("专属学情报告", title)
        // The WebView's url is the one from the extra, unchanged.
        assertEquals("http://service.example/h5/report.html", activity.findViewById<WebView>(R.id.webView).url)
    }

    @Test
    fun viewIsCapturedCompressedAndSharedToQq() {
        val app = RuntimeEnvironment.getApplication()
        var result = ""
        // Each callback writes its own word into result, so the test can tell which one fired.
        val helper = ShareHelper(app, "t.jpg", object : IUiListener {
            override fun onComplete(o: Any?) { result = "complete" }
            override fun onError(e: UiError?) { result = "error" }
            override fun onCancel() { result = "cancel" }
        })
        val view = View(app)
        // Without a layout the view would have zero width and height. Here it is 120×80, so there
        // is something to capture.
        view.layout(0, 0, 120, 80)
        helper.shareViewToWeChatSession(view)
        // Idling the main looper before reading the toast lets anything the WeChat path posted run
        // first.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals("请安装微信客户端！", ShadowToast.getTextOfLatestToast())
        helper.shareViewToQQ(view)
        assertEquals("请安装QQ客户端！", ShadowToast.getTextOfLatestToast())
        // With the QQ package known to the package manager, the next shareViewToQQ gets past the
        // install check and goes on to the SDK.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mobileqq" })
        helper.shareViewToQQ(view)
        // The listener is called asynchronously, so the test waits until some callback has written
        // result.
        waitFor { result.isNotEmpty() }
        assertEquals("cancel", result)
        // The captured and compressed image was written to the helper's result path.
        assertTrue(File(helper.getResultPath()).length() > 0)
    }

    @Test
    fun fileTypeByMimeAndCountFormat() {
        assertEquals("image", FileTypeMapper.getFileType("image/png", "a.png"))
        assertEquals("video", FileTypeMapper.getFileType("video/mp4", "a.mp4"))
        // 12345 is divided by 10,000 and shown with two decimals as 1.23万. 123456789 is divided by
        // 100,000,000 and shown as 1.23亿. 0 stays "0".
        assertEquals("1.23万", NumberFormatter.formatCount(12345))
        assertEquals("1.23亿", NumberFormatter.formatCount(123456789))
        assertEquals("0", NumberFormatter.formatCount(0))
    }
}
