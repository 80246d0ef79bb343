/*
 * Robolectric tests for the card bag screens, each built directly against the stub server after
 * `StubSession.start()`. The tests wait for each list to load and then check its item count and
 * selected values. The voucher test deletes an item through the list fragment and recreates the
 * activity, which shows that the deletion holds after a fresh load.
 */
package com.zero.xbzx.money

import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.zero.hyzx.student.R
import com.zero.xbzx.activitycenter.StubSession
import com.zero.xbzx.module.money.adapter.StudentCardBagListAdapter
import com.zero.xbzx.module.money.presenter.MyCardListFragment
import com.zero.xbzx.module.money.presenter.StudentCardBagListActivity
import com.zero.xbzx.module.money.presenter.MyTeacherCardLoseListActivity
import com.zero.xbzx.module.money.presenter.VoucherExchangeRecordActivity
import com.zero.xbzx.stub.server.StubServer
import com.zero.xbzx.widget.IEmptyRecyclerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Card bag: vouchers with delete, and the used or expired select-teacher cards. */
@RunWith(RobolectricTestRunner::class)
class CardBagTest {
    @Before
    fun login() = StubSession.start()

    @After
    fun stop() = StubServer.stop()

    /**
     * Looks up a list by its id; the lost-card screen uses a different id than the other two
     * screens.
     */
    private fun list(activity: FragmentActivity, id: Int) = activity.findViewById<IEmptyRecyclerView>(id)

    @Test
    fun vouchersListAndDelete() {
        val activity = Robolectric.buildActivity(VoucherExchangeRecordActivity::class.java).setup().get()
        val list = list(activity, R.id.recyclerView)
        StubSession.waitFor { list.adapter?.itemCount == 2 }
        val fragment = activity.supportFragmentManager.fragments[0] as MyCardListFragment
        // The delete goes through the fragment's own handler, with the adapter's first item and
        // position 0.
        fragment.onDelete(fragment.viewDelegate.adapterQuestion.getData(0), 0)
        StubSession.waitFor { list.adapter?.itemCount == 1 }
        // `recreate()` replaces the views and fragments, so both are looked up again below.
        activity.recreate()
        val again = list(activity, R.id.recyclerView)
        StubSession.waitFor { again.adapter?.itemCount == 1 }
        // After the delete, the remaining voucher is "V2", which rules out the first voucher
        // having stayed.
        assertEquals("V2", (activity.supportFragmentManager.fragments[0] as MyCardListFragment).viewDelegate.adapterQuestion.getData(0).id)
    }

    @Test
    fun usableTeacherCards() {
        val activity = Robolectric.buildActivity(StudentCardBagListActivity::class.java).setup().get()
        val list = list(activity, R.id.recyclerView)
        StubSession.waitFor { list.adapter?.itemCount == 1 }
        // Only one card is usable, and it is identified by its id.
        assertEquals("TC20201001000001", (list.adapter as StudentCardBagListAdapter).getData(0).id)
    }

    @Test
    fun lostTeacherCards() {
        val activity = Robolectric.buildActivity(MyTeacherCardLoseListActivity::class.java).setup().get()
        val list = list(activity, R.id.rv_redspace_list)
        StubSession.waitFor { list.adapter?.itemCount == 1 }
        // The lost-card screen's title reads "我的卡券".
        assertEquals("我的卡券", activity.findViewById<TextView>(R.id.tv_center).text.toString())
    }
}
