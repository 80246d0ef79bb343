/*
 * Tests searching the student's question threads and the teacher chooser under Robolectric. Groups
 * are written directly into the local GreenDao table before the main screen opens. Typing a term
 * narrows the search list, and tapping a row opens the chat with that group. A second test only
 * checks which fragment the teacher chooser hosts and the type argument it gets.
 */
package com.zero.xbzx.money

import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.zero.hyzx.student.R
import com.zero.xbzx.activitycenter.StubSession
import com.zero.xbzx.api.chat.model.entities.AoGroup
import com.zero.xbzx.common.db.GreenDaoManager
import com.zero.xbzx.home.openMain
import com.zero.xbzx.home.opened
import com.zero.xbzx.module.chat.presenter.StudentChatActivity
import com.zero.xbzx.module.home.presenter.MyLikeTeacherFragment
import com.zero.xbzx.module.question.presenter.NewSelectTeacherActivity
import com.zero.xbzx.module.question.presenter.StudentSearchGroupActivity
import com.zero.xbzx.stub.server.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Search my question threads from the Study tab's my-questions list and choose a teacher. */
@RunWith(RobolectricTestRunner::class)
class QuestionSearchTest {
    @Before
    fun login() = StubSession.start()

    @After
    fun stop() = StubServer.stop()

    /**
     * Builds a local group owned by s100001 with status 100 and updateTime 1000; only the id, name
     * and method differ between the rows.
     */
    private fun group(id: String, name: String, method: String?) = AoGroup().apply {
        groupId = id; groupName = name; this.method = method; username = "s100001"; status = 100; updateTime = 1000
    }

    @Test
    fun searchOpensThread() {
        // insertOrReplaceInTx writes both rows in one transaction and replaces any stored rows
        // with the same ids.
        GreenDaoManager.getInstance().daoSession.aoGroupDao.insertOrReplaceInTx(group("Q1", "数学函数题", "1"), group("Q2", "英语作文", "2"))
        val main = openMain()
        val activity = opened(StudentSearchGroupActivity::class.java) { main.findViewById<View>(R.id.searchGroupTv).performClick() }
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // Only 数学函数题 contains 函数, so the list narrows to the single row Q1.
        activity.findViewById<EditText>(R.id.et_search).setText("函数")
        StubSession.waitFor { list.adapter?.itemCount == 1 }
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val chat = shadowOf(activity).nextStartedActivity
        assertEquals(StudentChatActivity::class.java.name, chat.component!!.className)
        assertEquals("Q1", (chat.getSerializableExtra("groupInfo") as AoGroup).groupId)
    }

    @Test
    fun selectTeacherHostsLikedTeachers() {
        // The chooser is started with subject 2 and answer method 1. single() requires exactly one
        // hosted fragment, which must be a MyLikeTeacherFragment with type 2.
        val intent = android.content.Intent().putExtra("subject_value", "2").putExtra("answer_method_key", "1")
        val activity = Robolectric.buildActivity(NewSelectTeacherActivity::class.java, intent).setup().get()
        val fragment = activity.supportFragmentManager.fragments.single() as MyLikeTeacherFragment
        assertEquals(2, fragment.requireArguments().getInt("type"))
    }
}
