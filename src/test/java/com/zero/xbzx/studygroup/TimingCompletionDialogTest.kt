/*
 * Checks the main screen's floating timer with a room stored by saveRunningRoom: the timer reaches
 * its goal, the reminder dialog appears a single time, and the dialog's OK button stops the alarm.
 * reminders gathers every dialog shown so far whose window contains the reminder title, so its
 * size counts showings, not only open dialogs. Teardown stops the alarm and clears TimingAlarm's
 * room before stopping the server, because that state outlives the test.
 */
package com.zero.xbzx.studygroup

import android.app.Dialog
import android.view.View
import android.widget.TextView
import com.zero.xbzx.R
import com.zero.xbzx.home.startServerAndLogin
import com.zero.xbzx.home.waitFor
import com.zero.xbzx.module.home.presenter.NewStudentMainActivity
import com.zero.xbzx.module.login.model.CommonPrefs
import com.zero.xbzx.module.studygroup.timing.TimingAlarm
import com.zero.xbzx.module.studygroup.view.TimingFloatingView
import com.zero.xbzx.stub.server.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** The main screen's floating timer reaches the goal and shows the 计时提醒 dialog once; its OK stops the alarm. */
@RunWith(RobolectricTestRunner::class)
class TimingCompletionDialogTest {
    @Before
    fun login() = startServerAndLogin()

    @After
    fun stop() {
        TimingAlarm.stopAlarm()
        TimingAlarm.resetTimingRoom()
        StubServer.stop()
    }

    private fun reminders(): List<Dialog> = ShadowDialog.getShownDialogs().filter { d ->
        ArrayList<View>().also { d.window!!.decorView.findViewsWithText(it, "计时提醒", View.FIND_VIEWS_WITH_TEXT) }.isNotEmpty()
    }

    @Test
    fun completionDialogShowsOnceAndOkStopsTheAlarm() {
        // All three guide flags are cleared so the main screen opens without guide screens.
        CommonPrefs.setStudyGuide(false); CommonPrefs.setMessageTabGuide(false); CommonPrefs.setMyGuide(false)
        saveRunningRoom()
        // the floating timer starts ticking in onStart; a busy main thread lets two one-second ticks queue up
        val controller = Robolectric.buildActivity(NewStudentMainActivity::class.java).create().start()
        Thread.sleep(2500)
        controller.postCreate(null).resume().visible()
        val content = controller.get().findViewById<android.view.ViewGroup>(android.R.id.content)
        val floating = (0 until content.childCount).map { content.getChildAt(it) }.filterIsInstance<TimingFloatingView>().single()
        assertEquals("数学", floating.findViewById<TextView>(R.id.timingTitleTv).text.toString())
        waitFor { reminders().any { it.isShowing } }
        assertTrue(TimingAlarm.isAlarmPlaying())
        // The room records that its completion dialog was shown, and its status is 2, finished.
        assertTrue(TimingAlarm.timingRoom!!.isShowCompleteDialog)
        assertEquals(2, TimingAlarm.timingRoom!!.status)

        val dialog = reminders().single()
        // single() requires exactly one view with the OK text in the dialog.
        val ok = ArrayList<View>().also { dialog.window!!.decorView.findViewsWithText(it, "确定", View.FIND_VIEWS_WITH_TEXT) }.single()
        ok.performClick()
        assertFalse(dialog.isShowing)
        assertFalse(TimingAlarm.isAlarmPlaying())

        // back on the main screen later: the finished room neither floats nor asks again
        controller.pause().stop().start().resume()
        Thread.sleep(1500)
        waitFor { true }
        // Across the whole test only one reminder was ever shown, and after the restart the
        // content view has no floating timer.
        assertEquals(1, reminders().size)
        assertTrue((0 until content.childCount).none { content.getChildAt(it) is TimingFloatingView })
        controller.pause().stop().destroy()
    }
}
