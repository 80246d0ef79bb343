/*
 * Hosts a question-card use-record fragment in a bare FragmentActivity and checks the list the
 * stub server returns for type 1. The fragment is added with commitNow, so its view exists before
 * it is searched. The list is polled until its single record arrives, and that record's order id
 * is then read from the adapter.
 */
package com.zero.xbzx.money

import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import com.zero.hyzx.student.R
import com.zero.xbzx.activitycenter.StubSession
import com.zero.xbzx.module.vipuser.adapter.OnceCardUseRecordAdapter
import com.zero.xbzx.module.vipuser.presenter.OnceCardUseRecordFragment
import com.zero.xbzx.stub.server.StubServer
import com.zero.xbzx.widget.IEmptyRecyclerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Question-card use records (the records page's list). */
@RunWith(RobolectricTestRunner::class)
class UseRecordsTest {
    @Before
    fun login() = StubSession.start()

    @After
    fun stop() = StubServer.stop()

    @Test
    fun questionCardRecords() {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = OnceCardUseRecordFragment()
        // Type 1 selects the question-card records, whereas the star tests read type 2 for 星星消耗.
        fragment.arguments = bundleOf("type" to 1)
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val list = fragment.view!!.findViewById<IEmptyRecyclerView>(R.id.recyclerView)
        StubSession.waitFor { list.adapter?.itemCount == 1 }
        assertEquals("Q20201001", (list.adapter as OnceCardUseRecordAdapter).getData(0).orderId)
    }
}
