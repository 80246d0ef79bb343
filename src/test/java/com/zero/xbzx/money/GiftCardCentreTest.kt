/*
 * Exercises the gift-card centre under Robolectric with the stub server: the two list tabs, the
 * detail and share pages they lead to, and redeeming a key through the input dialog. Started
 * activities are taken from the centre's shadow and built by hand, because Robolectric does not
 * launch them. Lists load asynchronously, so each check first polls with StubSession.waitFor.
 */
package com.zero.xbzx.money

import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zero.hyzx.student.R
import com.zero.xbzx.activitycenter.StubSession
import com.zero.xbzx.home.openFromMyTab
import com.zero.xbzx.module.login.model.UserPrefs
import com.zero.xbzx.module.money.dialog.GiftShareDialog
import com.zero.xbzx.module.money.presenter.GiftCardListActivity
import com.zero.xbzx.module.money.presenter.HelpStudyCardListFragment
import com.zero.xbzx.module.money.presenter.MyHelpStudyCardListFragment
import com.zero.xbzx.module.vipuser.presenter.HelpStudyCardInfoActivity
import com.zero.xbzx.module.vipuser.presenter.StudentGiftCardShareActivity
import com.zero.xbzx.stub.server.MoneyArea
import com.zero.xbzx.stub.server.StubServer
import com.zero.xbzx.widget.IEmptyRecyclerView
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
import org.robolectric.shadows.ShadowToast

/** Gift-card centre, from the 我的 tab: tabs, redeeming a key, card detail, sharing a card. */
@RunWith(RobolectricTestRunner::class)
class GiftCardCentreTest {
    @Before
    fun login() = StubSession.start()

    @After
    fun stop() = StubServer.stop()

    /**
     * Measures the list and lays it out at 1000 by 3000 pixels, because Robolectric runs no layout
     * pass on its own. Without one, findViewHolderForAdapterPosition returns null for every row.
     */
    private fun rows(list: RecyclerView): RecyclerView {
        list.measure(0, 0); list.layout(0, 0, 1000, 3000)
        return list
    }

    @Test
    fun tabsDetailAndShare() {
        val centre = openFromMyTab(R.id.myGiftCardTv, GiftCardListActivity::class.java)
        val fragments = centre.supportFragmentManager.fragments
        // The list may be wrapped in IEmptyRecyclerView, in which case its inner recycler is used;
        // otherwise the view itself is the RecyclerView.
        val onSale = (fragments.first { it is HelpStudyCardListFragment }).view!!.findViewById<android.view.View>(R.id.recyclerView).let { if (it is IEmptyRecyclerView) it.recycler else it as RecyclerView }
        val mine = (fragments.first { it is MyHelpStudyCardListFragment }).view!!.findViewById<android.view.View>(R.id.recyclerView).let { if (it is IEmptyRecyclerView) it.recycler else it as RecyclerView }
        // The stub server supplies two cards for sale and one owned card, and both tabs must
        // finish loading before any row is clicked.
        StubSession.waitFor { onSale.adapter?.itemCount == 2 && mine.adapter?.itemCount == 1 }

        // The sale card at position 1 is the one whose detail page is titled 学业有成卡.
        rows(onSale).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val detail = Robolectric.buildActivity(HelpStudyCardInfoActivity::class.java, shadowOf(centre).nextStartedActivity).setup().get()
        assertEquals("学业有成卡", (detail.findViewById<TextView>(R.id.text_card_title) as TextView).text.toString())

        // The owned card opens the share page, whose key text is GIFT0001 behind the 兑换码 prefix.
        rows(mine).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val share = Robolectric.buildActivity(StudentGiftCardShareActivity::class.java, shadowOf(centre).nextStartedActivity).setup().get()
        assertEquals("兑换码：GIFT0001", (share.findViewById<TextView>(R.id.cd_key_text) as TextView).text.toString())
        (share.findViewById<TextView>(R.id.btn_gift) as TextView).performClick()
        assertTrue(ShadowDialog.getLatestDialog() is GiftShareDialog)
    }

    @Test
    fun redeemKey() {
        val centre = Robolectric.buildActivity(GiftCardListActivity::class.java).setup().get()
        // rightTv opens the redeem dialog, which is the latest shown dialog right after the click.
        centre.findViewById<TextView>(R.id.rightTv).performClick()
        val input = ShadowDialog.getLatestDialog()
        val confirm = input.findViewById<TextView>(R.id.exchangeTv)
        // The confirm button follows the typed text: the 3-character XBC leaves it disabled, while
        // the 8-character XBCOIN01 enables it.
        input.findViewById<EditText>(R.id.cardNumEdTxt).setText("XBC")
        assertFalse(confirm.isEnabled)
        input.findViewById<EditText>(R.id.cardNumEdTxt).setText("XBCOIN01")
        assertTrue(confirm.isEnabled)
        confirm.performClick()
        StubSession.waitFor { ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.titleTv)?.text == "兑换成功" }
        // Redeeming the key raised the logged-in user's stub balance to 1500.
        assertEquals(1500, MoneyArea.current().balance(UserPrefs.getUsername()))

        // Redeeming the same key again must end in the used-key toast instead of a second credit.
        centre.findViewById<TextView>(R.id.rightTv).performClick()
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.cardNumEdTxt).setText("XBCOIN01")
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.exchangeTv).performClick()
        StubSession.waitFor { ShadowToast.getTextOfLatestToast() == "兑换码已被使用" }
    }
}
