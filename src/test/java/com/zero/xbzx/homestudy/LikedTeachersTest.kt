/*
 * Robolectric tests for the liked-teachers page in the Study tab, opened by likedTeachers: it
 * builds the main screen, lets a second of looper time pass, clicks the last tab of the Study
 * fragment's strip and returns the MyLikeTeacherFragment from its view delegate. One test likes a
 * recommended teacher and checks that the server's favour list then holds two. The other unlikes a
 * teacher on the server first, then turns the auto-push switch on and expects it to flip back off
 * once and stay off.
 */
package com.zero.xbzx.homestudy

import android.os.Looper
import android.view.ViewGroup
import android.widget.Switch
import androidx.recyclerview.widget.RecyclerView
import com.zero.hyzx.student.R
import com.zero.xbzx.api.MyTeacherApi
import com.zero.xbzx.api.activity.activityapi.StudentActivityApi
import com.zero.xbzx.common.okhttp.RetrofitHelper
import com.zero.xbzx.home.startServerAndLogin
import com.zero.xbzx.home.waitFor
import com.zero.xbzx.module.home.presenter.MyLikeTeacherFragment
import com.zero.xbzx.module.home.presenter.NewStudentMainActivity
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
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Liked teachers with recommendations in the Study tab, like, and a refused auto-push switch. */
@RunWith(RobolectricTestRunner::class)
class LikedTeachersTest {
    @Before
    fun start() = startServerAndLogin()

    @After
    fun stop() = StubServer.stop()

    private fun likedTeachers(): MyLikeTeacherFragment {
        val main = Robolectric.buildActivity(NewStudentMainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val study = main.mViewDelegate.studyFragment
        val strip = study.requireView().findViewById<ViewGroup>(R.id.tabLayout).getChildAt(0) as ViewGroup
        // The strip's last child is the liked-teachers tab, and clicking it creates the fragment
        // read next.
        strip.getChildAt(strip.childCount - 1).performClick()
        // The !! fails if the tab click did not create the fragment.
        return study.viewDelegate.myLikeTeacherFragment!!
    }

    @Test
    fun favouritesWithRecommendationsAndLike() {
        val page = likedTeachers()
        val liked = page.requireView().findViewById<RecyclerView>(R.id.myLikeRecycler)
        val recommended = page.requireView().findViewById<RecyclerView>(R.id.recommendRecycler)
        waitFor { liked.adapter?.itemCount == 1 && recommended.adapter?.itemCount == 2 }

        // cancelLike is given the first recommended row here, and the wait below expects that row
        // to become a favourite.
        page.cancelLike(page.viewDelegate.recommendAdapter.getData(0), 0, page.viewDelegate.recommendType)
        waitFor { page.viewDelegate.recommendAdapter.getData(0).isFavor }
        val api = RetrofitHelper.create(StudentActivityApi::class.java)
        // The server's favour list then holds two: the one liked before plus this one.
        assertEquals(2, api.favourListApi(1, "", "0").blockingFirst().result!!.size)
    }

    @Test
    fun refusedAutoPushSwitchFlipsBackOnce() {
        // The unlike runs on the server before the page is built, so the page loads with it
        // already applied.
        RetrofitHelper.create(MyTeacherApi::class.java).unLike(2, "t200001").blockingFirst()
        val page = likedTeachers()
        val switch = page.requireView().findViewById<Switch>(R.id.openSwitch)
        // The switch stays disabled until the page has loaded its state.
        waitFor { switch.isEnabled }
        switch.isChecked = true
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        // After the refused request the switch is set back to unchecked and enabled again.
        waitFor { !switch.isChecked && switch.isEnabled }
        // Two more seconds of looper time show it does not flip on again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        waitFor { true }
        assertFalse(switch.isChecked)
        val auto = RetrofitHelper.create(StudentActivityApi::class.java).autoPush.blockingFirst().result!!["auto"]
        // Comparing with == false also fails on null, so a missing auto key does not pass.
        assertTrue(auto == false)
    }
}
