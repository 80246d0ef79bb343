/*
 * Opens PublicServiceActivity with subsidyConfig's p3001 passed as the "info" extra. It waits for
 * the received count that the server reports and checks the labels derived from the config. The
 * apply tap goes through the eligibility check to ApplyPublicServiceActivity, started for a
 * result. Feeding RESULT_OK back then switches the status label. StubSession.start logs in before
 * the test and StubServer.stop runs after it.
 */
package com.zero.xbzx.chat

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import com.zero.hyzx.student.R
import com.zero.xbzx.activitycenter.StubSession
import com.zero.xbzx.module.chat.presenter.ApplyPublicServiceActivity
import com.zero.xbzx.module.chat.presenter.PublicServiceActivity
import com.zero.xbzx.stub.server.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Subsidy detail page: info and places from the server, the eligibility check, back from the wizard. */
@RunWith(RobolectricTestRunner::class)
class PublicServiceActivityTest {
    @Before
    fun login() = StubSession.start()

    @After
    fun stop() = StubServer.stop()

    @Test
    fun detailShowsPlacesAndAnEligibleStudentGoesOnToTheWizard() {
        val activity = Robolectric.buildActivity(PublicServiceActivity::class.java, Intent().putExtra("info", subsidyConfig())).setup().get()
        val apply = activity.findViewById<TextView>(R.id.applyTv)
        // The received count comes from the server after setup, so the test polls until it reads
        // 已领取(2).
        StubSession.waitFor({ activity.findViewById<TextView>(R.id.receivedNumTv).text }) {
            activity.findViewById<TextView>(R.id.receivedNumTv).text.toString() == "已领取(2)"
        }
        // 20 places in the config minus the 2 received gives 剩余18名额.
        assertEquals("剩余18名额", activity.findViewById<TextView>(R.id.surplusTv).text.toString())
        // The config's bonus of 5000 is shown as 50元.
        assertEquals("50元", activity.findViewById<TextView>(R.id.activityContentTv).text.toString())
        assertEquals("申请补助", apply.text.toString())

        // s100001 studied long enough (duration from the server), so the wizard opens for this activity
        apply.performClick()
        // The wizard starts only after the eligibility reply arrives, so the test peeks without
        // consuming until a started-for-result intent appears.
        StubSession.waitFor { shadowOf(activity).peekNextStartedActivityForResult() != null }
        // This consumes the intent that the peek found, so its extras can be checked.
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(ApplyPublicServiceActivity::class.java.name, started.intent.component!!.className)
        // The wizard gets the subsidy's id, p3001, as the "id" extra.
        assertEquals("p3001", started.intent.getStringExtra("id"))

        // the wizard answered OK: the page switches to "under review"
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null)
        assertEquals("审核中", activity.findViewById<TextView>(R.id.receivesSateTv).text.toString())
    }
}
