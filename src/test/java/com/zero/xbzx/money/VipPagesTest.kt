/*
 * Checks the VIP page and the question-card page under Robolectric with the stub server. The first
 * test builds the main screen only so that its config load saves the star config. It then opens
 * the VIP page, waits for the teacher list and follows the star link to WebActivity. The second
 * test waits for the card list to become visible and follows the use-records link.
 */
package com.zero.xbzx.money

import android.view.View
import android.widget.TextView
import com.zero.hyzx.student.R
import com.zero.xbzx.activitycenter.StubSession
import com.zero.xbzx.module.h5.WebActivity
import com.zero.xbzx.module.home.presenter.NewStudentMainActivity
import com.zero.xbzx.module.login.model.CommonPrefs
import com.zero.xbzx.module.vipuser.presenter.OnceCardUseRecordActivity
import com.zero.xbzx.module.vipuser.presenter.StudentVipActivity
import com.zero.xbzx.module.vipuser.presenter.StudentVipPaySuccessActivity
import com.zero.xbzx.stub.server.StubServer
import com.zero.xbzx.widget.IEmptyRecyclerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The VIP page and its star-card H5 pay page; my question cards and their records. */
@RunWith(RobolectricTestRunner::class)
class VipPagesTest {
    @Before
    fun login() = StubSession.start()

    @After
    fun stop() = StubServer.stop()

    @Test
    fun vipPageOpensStarPayPage() {
        Robolectric.buildActivity(NewStudentMainActivity::class.java).setup() // its misc config load saves the star config
        StubSession.waitFor { CommonPrefs.getStarConfig() != null }
        // The VIP page is opened only after the star config is saved, since its star link must
        // carry the star-card address.
        val activity = Robolectric.buildActivity(StudentVipActivity::class.java).setup().get()
        val teachers = activity.findViewById<IEmptyRecyclerView>(R.id.erv_teacher)
        StubSession.waitFor { (teachers.adapter?.itemCount ?: 0) > 0 }
        // tv_subject must show 初二 once the teacher list has loaded.
        assertEquals("初二", activity.findViewById<TextView>(R.id.tv_subject).text.toString())
        activity.findViewById<View>(R.id.tv_open_star).performClick()
        val web = shadowOf(activity).nextStartedActivity
        assertEquals(WebActivity::class.java.name, web.component!!.className)
        assertEquals("http://apigateway.example/h5/star/card.html", web.getStringExtra("intent_key_for_web_view"))
    }

    @Test
    fun questionCardsAndRecords() {
        val activity = Robolectric.buildActivity(StudentVipPaySuccessActivity::class.java).setup().get()
        val cards = activity.findViewById<View>(R.id.mRecyclerView)
        // The card list becomes visible only after the cards arrive, so its visibility serves as
        // the load signal.
        StubSession.waitFor { cards.visibility == View.VISIBLE }
        activity.findViewById<View>(R.id.tv_use_records).performClick()
        assertEquals(OnceCardUseRecordActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
