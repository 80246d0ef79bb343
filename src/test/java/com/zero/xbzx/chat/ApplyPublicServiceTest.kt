/*
 * Tests the public-service subsidy screens against the stub server as the seeded student. One test
 * waits for the recipients list of service p3001 to load. The other drives the two-step
 * application: the goal step in the activity, then ApplyPublicServiceFragment for personal
 * details, address and a certificate photo. It then reads the stored application back from the
 * server.
 */
package com.zero.xbzx.chat

import android.app.Activity
import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import com.baidu.location.BDLocation
import com.zero.hyzx.student.R
import com.zero.xbzx.common.event.BusEvent
import com.zero.xbzx.common.event.EventBus
import com.zero.xbzx.activitycenter.StubSession
import com.zero.xbzx.module.chat.presenter.ApplyPublicServiceActivity
import com.zero.xbzx.module.chat.presenter.ApplyPublicServiceFragment
import com.zero.xbzx.module.chat.presenter.PublicServiceReceiveListActivity
import com.zero.xbzx.module.teacher.AssistantshipApi
import com.zero.xbzx.common.okhttp.RetrofitHelper
import com.zero.xbzx.stub.server.StubServer
import com.zero.xbzx.widget.CommIndexEditText
import com.zero.xbzx.widget.IEmptyRecyclerView
import android.os.Looper
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Public-service subsidy: the recipients list, and the application wizard to the server. */
@RunWith(RobolectricTestRunner::class)
class ApplyPublicServiceTest {
    @Before
    fun login() = StubSession.start()

    @After
    fun stop() = StubServer.stop()

    @Test
    fun recipientsListShowsTheAcceptedApplications() {
        val intent = Intent().putExtra("id", "p3001")
        val list = Robolectric.buildActivity(PublicServiceReceiveListActivity::class.java, intent).setup().get()
        val recycler = list.findViewById<IEmptyRecyclerView>(R.id.nameRecycler)
        // Passes once the list has loaded two entries for p3001.
        StubSession.waitFor { recycler.adapter?.itemCount == 2 }
    }

    @Test
    fun wizardStoresTheApplicationAndReturnsOk() {
        val controller = Robolectric.buildActivity(ApplyPublicServiceActivity::class.java, Intent().putExtra("id", "p3001")).setup()
        val activity = controller.get()
        // The first step's field may show up only after setup, so the test waits for indexEdit
        // before using it.
        StubSession.waitFor { activity.findViewById<CommIndexEditText>(R.id.indexEdit) != null }
        val step1 = activity.findViewById<CommIndexEditText>(R.id.indexEdit)
        step1.editText.setText("好好学习")
        activity.findViewById<TextView>(R.id.submitTv).performClick()
        // 好好学习 is 4 characters, under the 10-character minimum. The 15-character goal entered next
        // passes.
        assertEquals("学习目标至少10个字", ShadowToast.getTextOfLatestToast())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)) // the fast-click guard
        step1.editText.setText("每天学习两小时，期末提高二十分")
        activity.findViewById<TextView>(R.id.submitTv).performClick()

        // Passing step one brings in the fragment. The test waits until that fragment has a view
        // before reading its fields.
        StubSession.waitFor { activity.supportFragmentManager.fragments.any { it is ApplyPublicServiceFragment && it.view != null } }
        val step2 = activity.supportFragmentManager.fragments.filterIsInstance<ApplyPublicServiceFragment>().single()
        val root = step2.requireView()
        root.findViewById<EditText>(R.id.nameEdit).setText("小明")
        root.findViewById<EditText>(R.id.schoolEdit).setText("杭州第二中学")
        // Grade is filled in from the logged-in user, who is seeded as 初二.
        assertEquals("初二", root.findViewById<TextView>(R.id.gradeEdit).text.toString())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        root.findViewById<android.view.View>(R.id.getAddressIv).performClick()
        // the sandbox has no fix, so the lookup fails; a later fix arrives on the bus as the location manager posts it
        StubSession.waitFor { root.findViewById<TextView>(R.id.addressTv).text.toString() == "详情地址：获取位置失败" }
        EventBus.getInstance().post(BusEvent("location_complete", BDLocation().apply { province = "浙江省"; city = "杭州市"; district = "西湖区" }))
        // The first lambda supplies the current address text for the timeout message.
        StubSession.waitFor({ root.findViewById<TextView>(R.id.addressTv).text }) { root.findViewById<TextView>(R.id.addressTv).text.toString() == "详情地址：浙江省 杭州市 西湖区" }
        root.findViewById<EditText>(R.id.addressEdit).setText("文三路8号")
        root.findViewById<CommIndexEditText>(R.id.indexEdit).editText.setText("想帮助更多同学")
        val photo = File.createTempFile("cert", ".jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        // Fragment.onActivityResult is public, so the photo picker's reply is fed in directly.
        step2.onActivityResult(233, Activity.RESULT_OK, Intent().putStringArrayListExtra("SELECTED_PHOTOS", arrayListOf(photo.absolutePath)))
        // Clears the fast-click guard before the submit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        root.findViewById<TextView>(R.id.submitTv).performClick()

        StubSession.waitFor { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val info = RetrofitHelper.create(AssistantshipApi::class.java).getServiceInfo("p3001").blockingFirst().result!!
        val stored = info.assistantship!!
        assertEquals(1, stored.status)
        assertEquals("每天学习两小时，期末提高二十分", stored.target)
        assertEquals("浙江省 杭州市 西湖区", stored.city)
        // The server stored status 1, the goal from step one and the joined region. The
        // certificate photo was uploaded and saved as an http URL.
        assertTrue(stored.imgUrls!!.startsWith("http"))
    }
}
