/*
 * Robolectric tests for the Together tab of the main screen and its message tab, run against the
 * stub server with a signed-in student. `open()` builds the main activity, taps the Together icon
 * and runs one second of main-looper time before it hands back the activity and its Together
 * fragment. The tests then go through search, the unread dot, the feed's refresh and join, and the
 * message tab's question list. They check server-backed lists by waiting on adapter counts, and
 * they check navigation through the intents the shadows record.
 */
package com.zero.xbzx.homestudy

import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.flyco.tablayout.SegmentTabLayout
import com.zero.hyzx.student.R
import com.zero.xbzx.api.activity.mode.StudyGroup
import com.zero.xbzx.common.db.GreenDaoManager
import com.zero.xbzx.common.event.BusEvent
import com.zero.xbzx.common.event.EventBus
import com.zero.xbzx.home.opened
import com.zero.xbzx.home.startServerAndLogin
import com.zero.xbzx.home.waitFor
import com.zero.xbzx.module.chat.presenter.StudentChatActivity
import com.zero.xbzx.module.home.presenter.NewStudentMainActivity
import com.zero.xbzx.module.home.presenter.StudyAskItemFragment
import com.zero.xbzx.module.home.presenter.TogetherFragment
import com.zero.xbzx.module.home.presenter.TogetherStudyFragment
import com.zero.xbzx.module.login.model.CommonPrefs
import com.zero.xbzx.module.login.model.UserPrefs
import com.zero.xbzx.module.messagecenter.presenter.StudentMessageFragment
import com.zero.xbzx.module.home.presenter.SearchGroupActivity
import com.zero.xbzx.module.studygroup.presenter.StudentGroupChatActivity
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
import java.time.Duration

/** The Together tab (host: search, message tab, unread dot; feed: groups, slideshow, topics, join); its message tab's question groups. */
@RunWith(RobolectricTestRunner::class)
class TogetherTabTest {
    @Before
    fun start() = startServerAndLogin()

    @After
    fun stop() = StubServer.stop()

    /**
     * Builds the main screen and switches it to the Together tab, returning the activity together
     * with its Together fragment.
     */
    private fun open(): Pair<NewStudentMainActivity, TogetherFragment> {
        val main = Robolectric.buildActivity(NewStudentMainActivity::class.java).setup().get()
        // The tab is switched before looper time runs, so the Together fragment's loads fall
        // within that second.
        main.findViewById<View>(R.id.togetherIv).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        return main to main.mViewDelegate.togetherFragment
    }

    @Test
    fun hostSearchMessageTabAndUnreadDot() {
        val (main, together) = open()
        together.requireView().findViewById<View>(R.id.searchIv).performClick()
        val searchIntent = shadowOf(main).nextStartedActivity
        assertEquals(SearchGroupActivity::class.java.name, searchIntent.component!!.className)
        // Robolectric only records the start, so the search screen is built by hand from the
        // recorded intent to carry the same extras.
        val search = Robolectric.buildActivity(SearchGroupActivity::class.java, searchIntent).setup().get()
        // Sending the search IME action triggers the search in the same way the keyboard's search
        // key would.
        search.findViewById<android.widget.EditText>(R.id.searchEt).apply { setText("数学"); onEditorAction(EditorInfo.IME_ACTION_SEARCH) }
        waitFor { search.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerView).adapter!!.itemCount == 1 }
        val tabs = together.requireView().findViewById<SegmentTabLayout>(R.id.tabLayout)
        // The event's extra values true and 1 make the dot appear on the message segment, which
        // has index 1.
        EventBus.getInstance().post(BusEvent("home_item_message_unread", true, 1))
        assertEquals(View.VISIBLE, tabs.getMsgView(1).visibility)
        (tabs.getChildAt(0) as android.view.ViewGroup).getChildAt(1).performClick()
        // The tap on the second segment switches the pager to page 1.
        assertEquals(1, together.requireView().findViewById<androidx.viewpager.widget.ViewPager>(R.id.viewPager).currentItem)
    }

    @Test
    fun feedRefreshRedrawsTheTopAndJoinOpensTheChat() {
        CommonPrefs.setMessageTabGuide(false)
        val (main, together) = open()
        val feed = together.childFragmentManager.fragments.first { it is TogetherStudyFragment } as TogetherStudyFragment
        val adapter = feed.viewDelegate.adapter
        waitFor { adapter.itemCount == 7 }
        // Removing the first entry drops the count to 6, so the wait below passes only after the
        // reloads have put it back.
        adapter.dataList.removeAt(0)
        feed.presenter.resetCompletedCount()
        feed.presenter.loadRecommendTopics(UserPrefs.getEducation(), true)
        feed.presenter.loadSlideshow(true)
        waitFor { adapter.itemCount == 7 }

        val open = adapter.dataList.first { it is StudyGroup && !it.isJoin } as StudyGroup
        // The join listener is called directly with the group and its position in the adapter's
        // data.
        adapter.joinClickListener!!.invoke(open, adapter.dataList.indexOf(open))
        // The test waits until the group's local database row records that it has been joined.
        // `load` returns null until that row exists, which keeps the wait going.
        waitFor { GreenDaoManager.getInstance().daoSession.studyGroupDao.load(open.studyId)?.isJoin == true }
        val started = shadowOf(main).nextStartedActivity
        assertEquals(StudentGroupChatActivity::class.java.name, started.component!!.className)
        assertTrue(started.getBooleanExtra("is_join_group", false))
    }

    @Test
    fun messageTabListsMyQuestionsAndOpensTheirChat() {
        CommonPrefs.setMessageTabGuide(false)
        val (_, together) = open()
        (together.requireView().findViewById<SegmentTabLayout>(R.id.tabLayout).getChildAt(0) as android.view.ViewGroup).getChildAt(1).performClick()
        // After the tap above on the message segment, the test looks for the message fragment
        // among the Together fragment's children.
        val messages = together.childFragmentManager.fragments.first { it is StudentMessageFragment }
        val groups = messages.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        waitFor { groups.adapter?.itemCount == 2 } // g4001 and g4003, joined on the server, from the Together feed
        // `single()` also checks that the message fragment has exactly one child fragment.
        val asks = messages.childFragmentManager.fragments.single() as StudyAskItemFragment
        val list = asks.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        waitFor { list.adapter?.itemCount == 2 } // the student's questions of methods 1, 2 and 4
        // Layout is needed so that row 0 gets a bound view holder.
        list.measure(0, 0); list.layout(0, 0, 1000, 4000)
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        val chat = opened(StudentChatActivity::class.java) { row.performClick() }
        assertEquals(row.findViewById<TextView>(R.id.nameTv).text.toString(), chat.findViewById<TextView>(R.id.chatTitleTv).text.toString())
    }
}
