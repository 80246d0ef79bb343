package com.zero.xbzx.home

import android.app.Activity
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.zero.hyzx.student.R
import com.zero.xbzx.activitycenter.StubSession
import com.zero.xbzx.module.chat.presenter.StudentChatActivity
import com.zero.xbzx.module.home.adapter.StudentGroupListAdapter
import com.zero.xbzx.module.home.presenter.NewStudentMainActivity
import com.zero.xbzx.module.home.presenter.NewStudyFragment
import com.zero.xbzx.module.login.model.CommonPrefs
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Starts the backend stand-in and logs the seeded student s100001 (初二, education 2132) in, as the login screen would. */
fun startServerAndLogin() = StubSession.start()

/** Runs the main looper until [check] holds (server replies arrive on io threads); see [StubSession.waitFor]. */
fun waitFor(check: () -> Boolean) = StubSession.waitFor(check)

/** The main screen of a returning student (first-run guides seen), past ClickUtils' double-tap guard. */
fun openMain(): NewStudentMainActivity {
    CommonPrefs.setStudyGuide(false)
    CommonPrefs.setMyGuide(false)
    val main = Robolectric.buildActivity(NewStudentMainActivity::class.java).setup().get()
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
    shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities()
    return main
}

/** Row [position] of [list], laid out at a phone's width. */
fun row(list: RecyclerView, position: Int): View {
    list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.AT_MOST))
    list.layout(0, 0, 1080, list.measuredHeight)
    return list.findViewHolderForAdapterPosition(position)!!.itemView
}

/** Runs [tap] and starts the screen of class [screen] that it opened. */
fun <T : Activity> opened(screen: Class<T>, tap: () -> Unit): T {
    tap()
    val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
    assertEquals(screen.name, intent.component!!.className)
    return Robolectric.buildActivity(screen, intent).setup().get()
}

/** From the main screen, the 我的 tab's row [rowId]: the screen it opens. */
fun <T : Activity> openFromMyTab(rowId: Int, screen: Class<T>): T {
    val main = openMain()
    main.findViewById<View>(R.id.myIv).performClick()
    return opened(screen) { main.findViewById<View>(rowId).performClick() }
}

/** From the main screen, the question [groupId] in the Study tab's my-questions list: its chat. */
fun openQuestionChat(groupId: String): StudentChatActivity {
    val study = openMain().mViewDelegate.studyFragment
    val list = study.childFragmentManager.fragments.first { it is NewStudyFragment }.requireView()
        .findViewById<RecyclerView>(R.id.recyclerView)
    val adapter = list.adapter as StudentGroupListAdapter
    waitFor { adapter.dataList.any { it.groupId == groupId } }
    list.measure(0, 0); list.layout(0, 0, 1000, 4000)
    val row = list.findViewHolderForAdapterPosition(adapter.dataList.indexOfFirst { it.groupId == groupId })!!.itemView
    return opened(StudentChatActivity::class.java) { row.performClick() }
}
