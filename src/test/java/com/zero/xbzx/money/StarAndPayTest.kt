/*
 * Tests the red-star thank-you dialog and the recharge page against the stub server. The helpers
 * open a BuyStarDialog either from chat q5001 or on a bare host activity, wait for its button
 * label, then tap it. typePassword then fills in the password dialog that follows. Balances read
 * from MoneyArea show that each payment charges once or not at all. Recharge is checked through
 * the stub order, a manual markPaid and the dialog's refreshPayState.
 */
package com.zero.xbzx.money

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.zero.hyzx.student.R
import com.zero.xbzx.activitycenter.StubSession
import com.zero.xbzx.api.chat.model.entities.AoGroup
import com.zero.xbzx.api.chat.model.enums.PayWay
import com.zero.xbzx.common.event.BusEvent
import com.zero.xbzx.common.event.EventBus
import com.zero.xbzx.download.CommonConfigStore
import com.zero.xbzx.findText
import com.zero.xbzx.home.openQuestionChat
import com.zero.xbzx.module.evaluation.event.EventSubscriber
import com.zero.xbzx.module.home.presenter.NewStudentMainActivity
import com.zero.xbzx.module.login.model.CommonPrefs
import com.zero.xbzx.module.login.model.UserPrefs
import com.zero.xbzx.module.money.dialog.BuyStarDialog
import com.zero.xbzx.module.money.presenter.PayDialog
import com.zero.xbzx.module.money.presenter.StudentRechargeActivity
import com.zero.xbzx.module.vipuser.presenter.OnceCardUseRecordActivity
import com.zero.xbzx.module.vipuser.presenter.OnceCardUseRecordFragment
import com.zero.xbzx.stub.server.MoneyArea
import com.zero.xbzx.stub.server.StubServer
import com.zero.xbzx.ui.PasswordEditView
import com.zero.xbzx.widget.IEmptyRecyclerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Star thank-you from a finished question's chat, paid with 学豆 and its pay password, listed under 星星消耗; real-money recharge that stays unpaid. */
@RunWith(RobolectricTestRunner::class)
class StarAndPayTest {
    @Before
    fun login() = StubSession.start()

    @After
    fun stop() = StubServer.stop()

    /**
     * Builds the dialog outside any chat with group g1 and the red-star type. With price 600 above
     * the balance of 500, the button reads 学豆不足去充值, so the helper taps the recharge branch.
     */
    private fun starDialog(price: Int): BuyStarDialog {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val group = AoGroup()
        group.groupId = "g1"
        group.subjectvalue = "math"
        group.recevier = "t1"
        val dialog = BuyStarDialog(host)
        dialog.setGroup(group)
        dialog.setPrice(price)
        dialog.setStarType(PayWay.红星.type)
        dialog.show()
        return buy(dialog, "学豆不足去充值")
    }

    /**
     * Waits until the button shows the expected label and then taps it; the label tells which
     * branch the tap takes.
     */
    private fun buy(dialog: BuyStarDialog, label: String): BuyStarDialog {
        val buy = dialog.findViewById<TextView>(R.id.buyTv)
        StubSession.waitFor { buy.text == label }
        buy.performClick()
        return dialog
    }

    /**
     * Types into the latest dialog's password field; in these tests, setting a full six-digit
     * password is what submits it.
     */
    private fun typePassword(password: String) =
        ShadowDialog.getLatestDialog().findViewById<PasswordEditView>(R.id.input_pay_password).setText(password)

    /**
     * The red star is tapped only after the star config is saved. The last shown BuyStarDialog is
     * picked because other dialogs may also be among the shown ones.
     */
    private fun chatStarDialog(chat: AppCompatActivity): BuyStarDialog {
        StubSession.waitFor { CommonPrefs.getStarConfig() != null }
        chat.findViewById<TextView>(R.id.chatRedStarTv).performClick()
        return buy(ShadowDialog.getShownDialogs().last { it is BuyStarDialog } as BuyStarDialog, "支付并答谢老师")
    }

    @Test
    fun wrongThenRightPasswordThanksTheTeacherAndTheStarIsListed() {
        CommonConfigStore.putBoolean("is_showed_first_gif_dialog", true) // the first gift was offered before
        val chat = openQuestionChat("q5001") // the main screen's misc config load switches the star service on
        val dialog = chatStarDialog(chat)
        typePassword("000000")
        // A wrong password leaves the balance at 500, and tapping buy again reopens the password
        // dialog for a second try.
        StubSession.waitFor { ShadowToast.getTextOfLatestToast() == "支付密码不正确" }
        assertEquals(500, MoneyArea.current().balance(UserPrefs.getUsername()))
        dialog.findViewById<TextView>(R.id.buyTv).performClick()
        typePassword("123456")
        // The right password charges 100 and leaves 400; it also closes the dialog and hides the
        // chat's red star.
        StubSession.waitFor { ShadowToast.getTextOfLatestToast() == "已成功答谢" }
        assertEquals(400, MoneyArea.current().balance(UserPrefs.getUsername()))
        assertFalse(dialog.isShowing)
        assertEquals(View.GONE, chat.findViewById<View>(R.id.chatRedStarTv).visibility) // thanked once
        val records = Robolectric.buildActivity(OnceCardUseRecordActivity::class.java).setup().get()
        assertNotNull(findText(records.findViewById<View>(R.id.tabLayout), "星星消耗"))
        // The star-use list is the records fragment with type 2, and single() requires exactly one
        // such fragment.
        val stars = records.supportFragmentManager.fragments.filterIsInstance<OnceCardUseRecordFragment>().single { it.type == 2 }
            .requireView().findViewById<IEmptyRecyclerView>(R.id.recyclerView)
        StubSession.waitFor { stars.adapter?.itemCount == 1 }
        stars.measure(0, 0); stars.layout(0, 0, 1000, 1000)
        // The single record carries the red-star thank-you text.
        assertNotNull(findText(stars, "答谢老师（红星）"))
    }

    @Test
    fun passwordTypedAgainWhileThePaymentIsInFlightPaysOnce() {
        CommonConfigStore.putBoolean("is_showed_first_gif_dialog", true)
        chatStarDialog(openQuestionChat("q5001"))
        // The input is kept so the same password can be typed a second time into the same dialog.
        val input = ShadowDialog.getLatestDialog().findViewById<PasswordEditView>(R.id.input_pay_password)
        input.setText("123456")
        val username = UserPrefs.getUsername()
        val end = System.currentTimeMillis() + 10000 // the server charges while the reply waits on the main looper
        // Polls the stub balance in real time, for up to 10 seconds, until the first charge lands,
        // so the second typing happens while that reply is still queued.
        while (MoneyArea.current().balance(username) == 500 && System.currentTimeMillis() < end) Thread.sleep(20)
        input.setText("123456")
        StubSession.waitFor { ShadowToast.getTextOfLatestToast() == "已成功答谢" }
        // A balance of 400 means one charge of 100, even though the password was entered twice.
        assertEquals(400, MoneyArea.current().balance(username))
    }

    @Test
    fun starDearerThanTheBalanceLeadsToRecharge() {
        val dialog = starDialog(600)
        // The started recharge activity is read from the application's shadow.
        assertEquals(StudentRechargeActivity::class.java.name,
            shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.component!!.className)
        assertFalse(dialog.isShowing)
        // The short-balance branch charges nothing, so the balance stays at 500.
        assertEquals(500, MoneyArea.current().balance(UserPrefs.getUsername()))
    }

    @Test
    fun rechargeStaysUnpaidUntilTheOrderIsPaid() {
        val activity = Robolectric.buildActivity(StudentRechargeActivity::class.java).setup().get()
        // selectedConfig is set once the offers load, and the grid is laid out only after that so
        // that its view holders exist.
        StubSession.waitFor { activity.mViewDelegate.selectedConfig != null }
        var paidType = 0
        // Records the type carried by the event; it stays 0 unless the event arrives.
        val listener = EventSubscriber { paidType = it }
        EventBus.getInstance().register(listener)
        val grid = activity.findViewById<RecyclerView>(R.id.grid)
        grid.measure(0, 0); grid.layout(0, 0, 1000, 2000)
        grid.findViewHolderForAdapterPosition(1)!!.itemView.performClick() // the 120学豆 offer
        activity.findViewById<TextView>(R.id.tv_buy).performClick()
        val pay = ShadowDialog.getLatestDialog() as PayDialog
        // Buying the offer at position 1 shows ￥120 to pay.
        assertTrue(findText(pay.window!!.decorView, "支付金额：￥120")!!.isShown)
        findText(pay.window!!.decorView, "微信支付", shownOnly = true)!!.performClick()
        StubSession.waitFor { ShadowToast.getTextOfLatestToast() == "请先安装微信" }
        val order = MoneyArea.current().orders.values.single()
        // The stub stores the amount as 12000, a hundred times the ￥120 shown.
        assertEquals("12000", order.amount)
        MoneyArea.current().markPaid(order.id)
        // The dialog learns of the payment only through refreshPayState, after which isPaid and
        // the event type 1 are expected.
        pay.refreshPayState()
        StubSession.waitFor { pay.isPaid }
        assertEquals(1, paidType)
        EventBus.getInstance().unregister(listener)
        assertTrue(activity.findViewById<TextView>(R.id.tv_balance).text.isNotEmpty())
    }
}
