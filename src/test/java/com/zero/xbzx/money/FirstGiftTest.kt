/*
 * Drives the first-gift dialog under Robolectric against the stub server. Opening chat q5001 must
 * show a FirstGiftDialog, and one tap on its button must save the gift flag on the local group and
 * grow the question-card list. A second, freshly built dialog must then end in a different status.
 * Helpers from the shared test package open the chat and poll until a condition holds.
 */
package com.zero.xbzx.money

import android.widget.ImageView
import com.zero.hyzx.student.R
import com.zero.xbzx.activitycenter.StubSession
import com.zero.xbzx.api.chat.model.entities.AoGroup
import com.zero.xbzx.api.pay.PayApi
import com.zero.xbzx.common.db.GreenDaoManager
import com.zero.xbzx.common.okhttp.RetrofitHelper
import com.zero.xbzx.firstgift.FirstGiftDialog
import com.zero.xbzx.home.openQuestionChat
import com.zero.xbzx.stub.server.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** First-gift claim offered in a finished question's chat: the free question card, the saved group, and a second claim refused. */
@RunWith(RobolectricTestRunner::class)
class FirstGiftTest {
    @Before
    fun login() = StubSession.start()

    @After
    fun stop() = StubServer.stop()

    @Test
    fun claimOnceThenRefused() {
        openQuestionChat("q5001") // a finished question, its gift not taken: the gift is offered once
        val dialog = ShadowDialog.getLatestDialog() as FirstGiftDialog
        dialog.findViewById<ImageView>(R.id.btnTv).performClick()
        // Polls until the claim reply arrives and the dialog reaches status 2; the stored group is
        // read only after that.
        StubSession.waitFor { dialog.status == 2 }
        assertTrue(GreenDaoManager.getInstance().daoSession.aoGroupDao.load("q5001").presentCard)
        // Reads the stub server's card list directly through the Retrofit API; after the claim it
        // must hold two entries.
        assertEquals(2, RetrofitHelper.create(PayApi::class.java).mYCardList().blockingFirst().result!!.size)

        // A second dialog is built directly rather than from a chat and given group g2 to claim
        // again; status 0 is the outcome expected for this repeat claim.
        val again = FirstGiftDialog.create()!!
        again.group = AoGroup().apply { groupId = "g2" }
        again.show()
        again.findViewById<ImageView>(R.id.btnTv).performClick()
        StubSession.waitFor { again.status == 0 }
    }
}
