/*
 * Exercises the check-in screen and the points exchange against the stub server. Each test starts
 * from a freshly logged-in student with the seeded 120 points. The first test follows one chain:
 * check in, exchange from the shop, ConvertActivity started for a result, then that result handed
 * back so the check-in screen finishes. The second test opens ConvertActivity on its own, with a
 * price above the balance.
 */
package com.zero.xbzx.activitycenter

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zero.hyzx.student.R
import com.zero.xbzx.activitycenter.StubSession.waitFor
import com.zero.xbzx.api.money.BuyGiftRecordApi
import com.zero.xbzx.common.okhttp.RetrofitHelper
import com.zero.xbzx.module.activitycenter.presenter.ConvertActivity
import com.zero.xbzx.module.activitycenter.presenter.SignInActivity
import com.zero.xbzx.stub.server.StubServer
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

/** Check-in screen: sign today, then exchange a select-teacher card for points. */
@RunWith(RobolectricTestRunner::class)
class SignInActivityTest {
    @Before
    fun login() = StubSession.start()

    @After
    fun stop() = StubServer.stop()

    @Test
    fun signTodayThenExchangeTeacherCardReturnsToCaller() {
        // opened as the teacher screen's "no card" dialog opens it: exchange mode, type 3
        val intent = Intent().putExtra("sign_in_exchange", true).putExtra("type", 3)
        // The test expects this screen to pass type 3 on as sign_in_exchange_type and, in exchange
        // mode, to finish after a RESULT_OK.
        val sign = Robolectric.buildActivity(SignInActivity::class.java, intent).setup().get()
        val points = sign.findViewById<TextView>(R.id.tvPoints)
        val shop = sign.findViewById<RecyclerView>(R.id.recyclerView1)
        // The balance and the four shop goods arrive in separate replies, so the wait covers both.
        // The check-in row shows 7 days.
        waitFor { points.text.toString() == "120" && shop.adapter!!.itemCount == 4 }
        assertEquals(7, sign.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)

        sign.findViewById<TextView>(R.id.btnSignNow).performClick()
        // Checking in adds 5 points: 120 -> 125.
        waitFor { points.text.toString() == "125" }
        assertEquals("今日已签到", sign.findViewById<TextView>(R.id.btnSignNow).text.toString())
        assertTrue(ShadowDialog.getLatestDialog().isShowing)

        // the shop's first goods is the 100-point select-teacher card
        shop.measure(0, 0); shop.layout(0, 0, 1000, 2000)
        // findViewHolderForAdapterPosition returns only holders that have been laid out, hence the
        // explicit measure and layout in a 1000x2000 box just above.
        shop.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.integralConvertTv).performClick()
        val started = shadowOf(sign).nextStartedActivityForResult
        // Request code 1 is the one receiveResult replays below.
        assertEquals(1, started.requestCode)
        assertEquals(3, started.intent.getIntExtra("sign_in_exchange_type", 0))
        val convert = Robolectric.buildActivity(ConvertActivity::class.java, started.intent).setup().get()
        convert.findViewById<TextView>(R.id.btn_activate).performClick()
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true && ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_dialog_title)?.text == "兑换成功" }
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_ok).performClick()
        // Idling runs the work queued by the dialog's OK click before the finish and result
        // checks.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(convert.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(convert).resultCode)
        assertEquals(2, RetrofitHelper.create(BuyGiftRecordApi::class.java).getValidCardApi(1).blockingFirst().result!!.size) // in the card bag beside the seeded one

        // back on the check-in screen the result goes on to the caller
        shadowOf(sign).receiveResult(started.intent, Activity.RESULT_OK, null)
        assertTrue(sign.isFinishing)
        // Exchanging the 100-point card leaves 125 - 100 = 25.
        waitFor { points.text.toString() == "25" }
    }

    @Test
    fun exchangeWithoutEnoughPointsIsRefused() {
        // Only extras are given and no check-in happens, so the balance stays at the seeded 120,
        // below the price of 300.
        val intent = Intent().putExtra("id", "g4").putExtra("type", 1).putExtra("points", "300")
        val convert = Robolectric.buildActivity(ConvertActivity::class.java, intent).setup().get()
        assertEquals("300积分兑换", (convert as Activity).findViewById<TextView>(R.id.btn_activate).text.toString())
        convert.findViewById<TextView>(R.id.btn_activate).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "积分不足" }
        // A refused exchange leaves the screen open.
        assertTrue(!convert.isFinishing)
    }
}
