/*
 * Runs the rating dialog from a question chat under Robolectric, with StubServer started and the
 * seeded student logged in by StubSession.start before each test and stopped after it. The first
 * test rates q5001 dissatisfied with one tag, then checks three places: the chat's label, the
 * local AoGroup row's scomment, and the evaluation read back through EvaluationApi. The second
 * test stops the server before submitting. It then checks the failure toast and that the tag
 * layout was emptied. Both tests first zero the tag-load time and set the first-gift flag.
 */
package com.zero.xbzx.chat

import android.widget.TextView
import com.zero.hyzx.student.R
import com.zero.xbzx.activitycenter.StubSession
import com.zero.xbzx.api.evaluation.EvaluationApi
import com.zero.xbzx.common.db.GreenDaoManager
import com.zero.xbzx.common.okhttp.RetrofitHelper
import com.zero.xbzx.download.CommonConfigStore
import com.zero.xbzx.home.openQuestionChat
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
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * Rating a finished question from its chat: a dissatisfied rating with a tag goes
 * to the server, the group is saved as rated and the chat shows it.
 */
@RunWith(RobolectricTestRunner::class)
class CommentDialogTest {
    @Before
    fun login() = StubSession.start()

    @After
    fun stop() = StubServer.stop()

    @Test
    fun dissatisfiedRatingIsSentAsDissatisfiedAndTheGroupIsRated() {
        StudentPrefs.setLoadCommentTagTime(0L) // tags not fetched today
        CommonConfigStore.putBoolean("is_showed_first_gif_dialog", true) // the first gift was offered before
        val chat = openQuestionChat("q5001")
        val rate = chat.findViewById<TextView>(R.id.chatCommentTv)
        assertEquals("评价老师", rate.text.toString())
        rate.performClick()
        val dialog = ShadowDialog.getLatestDialog() as CommentDialog
        val tags = dialog.findViewById<TagFlowLayout>(R.id.evaluateTagLayout)
        // Tags arrive from the server asynchronously, so the test waits until the layout holds the
        // three tags of the first set before touching it.
        StubSession.waitFor { tags.childCount == 3 }
        dialog.findViewById<TextView>(R.id.dissatisfiedTv).performClick()
        // Tapping 不满意 swaps the tag set. Waiting for the first tag's text to change makes sure the
        // tap on the next line hits the dissatisfied tags and not the old set.
        StubSession.waitFor { (tags.getChildAt(0) as TextView).text.toString() == "讲解不清" }
        // Index 1 of the dissatisfied set is the tag that the server later holds as features
        // "回复太慢".
        tags.getChildAt(1).performClick()
        val submit = dialog.findViewById<TextView>(R.id.submitTv)
        // Submit must be enabled with one tag chosen, or the click below would do nothing.
        assertTrue(submit.isEnabled)
        submit.performClick()

        StubSession.waitFor { rate.text.toString() == "查看评价" }
        // scomment 1 on the group's local row is what marks q5001 as rated.
        assertEquals(1, GreenDaoManager.getInstance().daoSession.aoGroupDao.load("q5001").scomment)
        // The server's stored rating is read through the same Retrofit API the app uses.
        // blockingFirst waits for the first reply.
        val stored = RetrofitHelper.create(EvaluationApi::class.java).getTeacherEvaluateResult("q5001").blockingFirst().result!!
        assertEquals(2, stored.isPraise)
        // No star was tapped, yet the server holds 3 stars next to isPraise 2.
        assertEquals(3, stored.star)
        assertEquals("回复太慢", stored.features)
    }

    @Test
    fun failedSubmitLeavesNoStaleTagToTap() {
        StudentPrefs.setLoadCommentTagTime(0L)
        CommonConfigStore.putBoolean("is_showed_first_gif_dialog", true)
        openQuestionChat("q5001").findViewById<TextView>(R.id.chatCommentTv).performClick()
        val dialog = ShadowDialog.getLatestDialog() as CommentDialog
        val tags = dialog.findViewById<TagFlowLayout>(R.id.evaluateTagLayout)
        StubSession.waitFor { tags.childCount == 3 }
        // A tag from the first set is chosen so that submit has something to send.
        tags.getChildAt(0).performClick()
        StubServer.stop() // the submit fails
        dialog.findViewById<TextView>(R.id.submitTv).performClick()
        // showedToast matches any toast shown so far, not only the latest one.
        StubSession.waitFor { ShadowToast.showedToast("评价失败！") }
        assertEquals(0, tags.childCount) // the tag lists were emptied, so no tag row points past them
    }
}
