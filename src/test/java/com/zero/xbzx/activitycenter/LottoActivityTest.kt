/*
 * Drives the lottery screen against the stub server as a logged-in student. Each test opens
 * LottoActivity through draw(), which waits for the chance text, presses the wheel's draw button
 * and runs the looper on until the prize dialog is up. The tests then compare the dialog, the lit
 * wheel cell and the server's own records. Server state lasts for the whole test, so the second
 * draw in pointsAndCardPrizesAreCredited starts with the free chance already spent and the won
 * points already credited.
 */
package com.zero.xbzx.activitycenter

import android.os.Looper
import android.view.ViewGroup
import android.widget.TextView
import com.zero.hyzx.student.R
import com.zero.xbzx.common.okhttp.RetrofitHelper
import com.zero.xbzx.module.activitycenter.data.ActivityCenterApi
import com.zero.xbzx.module.activitycenter.lottoview.LuckyMonkeyPanelView
import com.zero.xbzx.module.activitycenter.presenter.LottoActivity
import com.zero.xbzx.module.activitycenter.presenter.SignInActivity
import com.zero.xbzx.module.money.presenter.StudentCardBagListActivity
import com.zero.xbzx.stub.server.StubServer
import com.zero.xbzx.widget.IEmptyRecyclerView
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
import java.time.Duration

/** Lottery: a draw spends the free chance and the wheel stops on the prize the server drew; a points or card prize is credited. */
@RunWith(RobolectricTestRunner::class)
class LottoActivityTest {
    @Before
    fun login() = StubSession.start()

    @After
    fun stop() = StubServer.stop()

    /** Opens the lottery, waits for its chances ([chances] text) and draws until the prize dialog shows. */
    private fun draw(chances: String): LottoActivity {
        val lotto = Robolectric.buildActivity(LottoActivity::class.java).setup().get()
        StubSession.waitFor { lotto.findViewById<TextView>(R.id.tvChance).text.toString() == chances }
        lotto.findViewById<LuckyMonkeyPanelView>(R.id.panelView1).drawButton.performClick()
        // isDrawable going false shows the click was taken and the draw started. The 10 s of
        // looper time afterwards lets the spin finish and the prize dialog open.
        StubSession.waitFor { !lotto.mViewDelegate.isDrawable }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        return lotto
    }

    @Test
    fun drawStopsOnTheServersPrize() {
        val lotto = draw("剩余1次机会")
        val chance = lotto.findViewById<TextView>(R.id.tvChance)
        val panel = lotto.findViewById<LuckyMonkeyPanelView>(R.id.panelView1)
        val title = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tvTitle).text.toString()
        // The panel holds three rows of three cells, so index 5 maps to row 5/3 = 1, cell 5%3 = 2.
        // single() also fails if no cell, or more than one, is selected.
        val lit = (0 until 9).map { (panel.getChildAt(it / 3) as ViewGroup).getChildAt(it % 3) }.single { it.isSelected }
        assertEquals(title, (lit as TextView).text.toString())
        val info = RetrofitHelper.create(ActivityCenterApi::class.java).lotteryInfo().blockingFirst().result!!
        assertTrue(info.notices!!.last().endsWith("抽中了$title"))
        // With the free chance used, the chance line falls back to the points price of a draw.
        assertEquals("5积分抽1次", chance.text.toString())
    }

    @Test
    fun pointsAndCardPrizesAreCredited() {
        // The seed array is changed in place, so writes to it change the prizes the server draws
        // from in this test.
        val wheel = StubServer.current().state().seedSection("lotteryGoods").asJsonArray
        val points = wheel[4] // 10积分
        val card = wheel[2] // 选师卡
        // points and card were read before this loop, which overwrites wheel[2] too. Entries 0..7
        // all become the 10-point prize, so the draw lands on it whichever entry the server picks.
        for (i in 0 until 8) wheel[i] = points
        var lotto = draw("剩余1次机会")
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tvCheck).performClick() // 去兑换
        val sign = Robolectric.buildActivity(SignInActivity::class.java, shadowOf(lotto).nextStartedActivity).setup().get()
        // The seeded 120 points plus the 10 won gives 130.
        StubSession.waitFor { sign.findViewById<TextView>(R.id.tvPoints).text.toString() == "130" }

        for (i in 0 until 8) wheel[i] = card
        lotto = draw("5积分抽1次")
        // The second draw costs 5 points: 130 - 5 = 125.
        assertEquals("我的积分：125  |  5积分1次抽奖机会", lotto.findViewById<TextView>(R.id.tvMyPoints).text.toString())
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tvCheck).performClick() // 去查看
        val bag = Robolectric.buildActivity(StudentCardBagListActivity::class.java, shadowOf(lotto).nextStartedActivity).setup().get()
        val cards = bag.findViewById<IEmptyRecyclerView>(R.id.recyclerView)
        // Two cards: the seeded one and the one just drawn.
        StubSession.waitFor { cards.adapter?.itemCount == 2 }
    }
}
