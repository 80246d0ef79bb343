package com.zero.xbzx.activitycenter

import android.os.Looper
import android.view.ViewGroup
import android.widget.TextView
import com.zero.hyzx.student.R
import com.zero.xbzx.common.okhttp.RetrofitHelper
import com.zero.xbzx.module.activitycenter.data.ActivityCenterApi
import com.zero.xbzx.module.activitycenter.lottoview.LuckyMonkeyPanelView
import com.zero.xbzx.module.activitycenter.presenter.LottoActivity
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
import java.time.Duration

/** Lottery (issue 13 job 3): a draw spends the free chance and the wheel stops on the prize the server drew. */
@RunWith(RobolectricTestRunner::class)
class LottoActivityTest {
    @Before
    fun login() = StubSession.start()

    @After
    fun stop() = StubServer.stop()

    @Test
    fun drawStopsOnTheServersPrize() {
        val lotto = Robolectric.buildActivity(LottoActivity::class.java).setup().get()
        val chance = lotto.findViewById<TextView>(R.id.tvChance)
        StubSession.waitFor { chance.text.toString() == "剩余1次机会" }
        val panel = lotto.findViewById<LuckyMonkeyPanelView>(R.id.panelView1)
        panel.drawButton.performClick()
        StubSession.waitFor { !lotto.mViewDelegate.isDrawable }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))

        val title = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tvTitle).text.toString()
        val lit = (0 until 9).map { (panel.getChildAt(it / 3) as ViewGroup).getChildAt(it % 3) }.single { it.isSelected }
        assertEquals(title, (lit as TextView).text.toString())
        val info = RetrofitHelper.create(ActivityCenterApi::class.java).lotteryInfo().blockingFirst().result!!
        assertTrue(info.notices!!.last().endsWith("抽中了$title"))
        assertEquals("5积分抽1次", chance.text.toString())
    }
}
