/*
 * Opens TeacherInfoActivity for t200001 and waits for the name and the three reviews from the
 * server. It then checks that the seeded like is shown as selected. spendSeededTeacherCard uses up
 * the student's card, so the ask button leads to a dialog whose 兑换选师卡 button starts SignInActivity
 * in exchange mode. The test then unlikes the teacher through a confirmation dialog and checks
 * that the ask button is no longer shown.
 */
package com.zero.xbzx.chat

import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zero.hyzx.student.R
import com.zero.xbzx.activitycenter.StubSession
import com.zero.xbzx.findText
import com.zero.xbzx.module.activitycenter.presenter.SignInActivity
import com.zero.xbzx.module.chat.presenter.TeacherInfoActivity
import com.zero.xbzx.stub.server.StubServer
import com.zero.xbzx.homestudy.spendSeededTeacherCard
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Teacher profile: profile and reviews, ask without a card → exchange, unlike. */
@RunWith(RobolectricTestRunner::class)
class TeacherInfoActivityTest {
    @Before
    fun login() = StubSession.start()

    @After
    fun stop() = StubServer.stop()

    @Test
    fun profileReviewsNoCardExchangeAndUnlike() {
        val activity = Robolectric.buildActivity(TeacherInfoActivity::class.java, Intent().putExtra("id", "t200001")).setup().get()
        val like = activity.findViewById<ImageView>(R.id.likeIv)
        // Profile and reviews load separately from the server, so the test waits for each of them.
        StubSession.waitFor { activity.findViewById<TextView>(R.id.nameTv).text.toString() == "王老师" }
        StubSession.waitFor { activity.findViewById<RecyclerView>(R.id.evaluateRecycler).adapter!!.itemCount == 3 }
        assertTrue(like.isSelected) // s100001 likes t200001

        // no select-teacher card left: the dialog offers the exchange on the check-in screen
        spendSeededTeacherCard()
        activity.findViewById<TextView>(R.id.askTv).performClick()
        // The safe calls let the wait run while no dialog exists yet, or while the latest dialog
        // has no tv_cancel.
        StubSession.waitFor { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.tv_cancel)?.text == "兑换选师卡" }
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_cancel).performClick()
        // nextStartedActivity consumes the exchange intent started by the dialog's button.
        val exchange = shadowOf(activity).nextStartedActivity
        assertEquals(SignInActivity::class.java.name, exchange.component!!.className)
        assertTrue(exchange.getBooleanExtra("sign_in_exchange", false))
        // The exchange screen gets type 3. The default of 0 makes a missing extra fail the check.
        assertEquals(3, exchange.getIntExtra("type", 0))

        like.performClick()
        findText(ShadowDialog.getLatestDialog().window!!.decorView, "确定", shownOnly = true)!!.performClick() // "取消喜欢" asks first
        // The unlike reaches the server asynchronously, so the test waits for the heart to be
        // deselected.
        StubSession.waitFor { !like.isSelected }
        // Once the teacher is no longer liked, the ask button is not shown at all.
        assertFalse(activity.findViewById<TextView>(R.id.askTv).isShown)
    }
}
