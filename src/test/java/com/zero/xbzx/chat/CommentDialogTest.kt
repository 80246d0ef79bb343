package com.zero.xbzx.chat

import android.app.Activity
import android.widget.TextView
import com.zero.hyzx.student.R
import com.zero.xbzx.activitycenter.StubSession
import com.zero.xbzx.api.chat.model.entities.AoGroup
import com.zero.xbzx.api.evaluation.EvaluationApi
import com.zero.xbzx.common.db.GreenDaoManager
import com.zero.xbzx.common.okhttp.RetrofitHelper
import com.zero.xbzx.module.evaluation.CommentDialog
import com.zero.xbzx.module.login.model.StudentPrefs
import com.zero.xbzx.stub.server.StubServer
import com.zero.xbzx.ui.flowlayout.TagFlowLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Course-group rating dialog (issue 14 job 6): a dissatisfied rating with a tag goes to the server, the group is saved as rated. */
@RunWith(RobolectricTestRunner::class)
class CommentDialogTest {
    @Before
    fun login() = StubSession.start()

    @After
    fun stop() = StubServer.stop()

    @Test
    fun dissatisfiedRatingIsSentAsDissatisfiedAndTheGroupIsRated() {
        StudentPrefs.setLoadCommentTagTime(0L) // tags not fetched today
        val group = AoGroup().apply { groupId = "g9001"; username = "s100001"; recevier = "t200001"; method = "1"; status = 100 }
        GreenDaoManager.getInstance().daoSession.aoGroupDao.insertOrReplace(group)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val dialog = CommentDialog(activity, group, false)
        dialog.show()
        val tags = dialog.findViewById<TagFlowLayout>(R.id.evaluateTagLayout)
        StubSession.waitFor { tags.childCount == 3 } // the bad tags, as the dialog opened dissatisfied
        assertEquals("讲解不清", (tags.getChildAt(0) as TextView).text.toString())
        tags.getChildAt(1).performClick()
        val submit = dialog.findViewById<TextView>(R.id.submitTv)
        assertTrue(submit.isEnabled)
        submit.performClick()

        StubSession.waitFor { GreenDaoManager.getInstance().daoSession.aoGroupDao.load("g9001")?.scomment == 1 }
        val stored = RetrofitHelper.create(EvaluationApi::class.java).getTeacherEvaluateResult("g9001").blockingFirst().result!!
        assertEquals(2, stored.isPraise)
        assertEquals(3, stored.star)
        assertEquals("回复太慢", stored.features)
    }
}
