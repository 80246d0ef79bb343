/*
 * Walks the package sign-up page under Robolectric: the loaded price, the refusal to pay without a
 * grade, payment through PayDialog and finally the ticket's QR code. The payment does not complete
 * here, so the test marks the stub order paid and pauses and resumes the activity before the page
 * shows the order. Clicks are spaced by advancing the shadow system clock 600 ms before each one.
 */
package com.zero.xbzx.money

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.zero.hyzx.student.R
import com.zero.xbzx.activitycenter.StubSession
import com.zero.xbzx.findText
import com.zero.xbzx.module.money.presenter.PayDialog
import com.zero.xbzx.module.tw.presenter.CodeActivity
import com.zero.xbzx.module.tw.presenter.SignUpActivity
import com.zero.xbzx.stub.server.MoneyArea
import com.zero.xbzx.stub.server.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Package sign-up paid through PayDialog type 6, then the ticket's QR code. */
@RunWith(RobolectricTestRunner::class)
class SignUpTest {
    @Before
    fun login() = StubSession.start()

    @After
    fun stop() = StubServer.stop()

    @Test
    fun buyPackageThenShowTicket() {
        val controller = Robolectric.buildActivity(SignUpActivity::class.java).setup()
        val signUp = controller.get()
        // Pay is tapped only after the loaded price ￥299 is on screen; before a grade is set, that
        // tap only gives the grade toast.
        StubSession.waitFor { signUp.findViewById<TextView>(R.id.priceTv).text.toString() == "￥299" }
        signUp.findViewById<TextView>(R.id.payTv).performClick()
        assertEquals("请选择对应的年级", ShadowToast.getTextOfLatestToast())
        // Sets the grade field directly instead of going through any picker.
        signUp.education = "2132"
        ShadowSystemClock.advanceBy(Duration.ofMillis(600))
        // One tap on addTv before paying gives the order count of 2 asserted below.
        signUp.findViewById<TextView>(R.id.addTv).performClick()
        ShadowSystemClock.advanceBy(Duration.ofMillis(600))
        signUp.findViewById<TextView>(R.id.payTv).performClick()
        val pay = ShadowDialog.getLatestDialog() as PayDialog
        findText(pay.window!!.decorView, "支付宝支付", shownOnly = true)!!.performClick()
        // The Alipay attempt ends with the unfinished toast, yet the stub server already holds the
        // order; single() fails if there is none or more than one.
        StubSession.waitFor { ShadowToast.getTextOfLatestToast() == "支付宝支付未完成" }
        val order = MoneyArea.current().orders.values.single()
        assertEquals(6, order.type)
        assertEquals(2, order.count)
        // Marks the order paid on the stub server only; the page sees it after the pause and
        // resume below.
        MoneyArea.current().markPaid(order.id)

        controller.pause().resume()
        StubSession.waitFor { signUp.findViewById<View>(R.id.orderLayout).visibility == View.VISIBLE }
        // Once the paid order shows, the pay button reads 使用票券 and a tap on it starts
        // CodeActivity.
        assertEquals("使用票券", signUp.findViewById<TextView>(R.id.payTv).text.toString())
        ShadowSystemClock.advanceBy(Duration.ofMillis(600))
        signUp.findViewById<TextView>(R.id.payTv).performClick()
        val code = Robolectric.buildActivity(CodeActivity::class.java, shadowOf(signUp).nextStartedActivity).setup().get()
        // The QR image is set asynchronously, so its drawable is polled for before it is asserted.
        StubSession.waitFor { code.findViewById<ImageView>(R.id.codeIv).drawable != null }
        assertNotNull(code.findViewById<ImageView>(R.id.codeIv).drawable)
    }
}
