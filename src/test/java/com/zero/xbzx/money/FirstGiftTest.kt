package com.zero.xbzx.money

import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.zero.hyzx.student.R
import com.zero.xbzx.activitycenter.StubSession
import com.zero.xbzx.api.chat.model.entities.AoGroup
import com.zero.xbzx.api.pay.PayApi
import com.zero.xbzx.common.db.GreenDaoManager
import com.zero.xbzx.common.okhttp.RetrofitHelper
import com.zero.xbzx.firstgift.FirstGiftDialog
import com.zero.xbzx.stub.server.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** First-gift claim (issue 12 job 6): the free question card, the saved group, and a second claim refused. */
@RunWith(RobolectricTestRunner::class)
class FirstGiftTest {
    @Before
    fun login() = StubSession.start()

    @After
    fun stop() = StubServer.stop()

    private fun open(groupId: String): FirstGiftDialog {
        Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        val dialog = FirstGiftDialog.create()!!
        dialog.group = AoGroup().apply { this.groupId = groupId }
        dialog.show()
        dialog.findViewById<ImageView>(R.id.btnTv).performClick()
        return dialog
    }

    @Test
    fun claimOnceThenRefused() {
        val dialog = open("g1")
        StubSession.waitFor { dialog.status == 2 }
        assertTrue(GreenDaoManager.getInstance().daoSession.aoGroupDao.load("g1").presentCard)
        assertEquals(2, RetrofitHelper.create(PayApi::class.java).mYCardList().blockingFirst().result!!.size)

        val again = open("g2")
        StubSession.waitFor { again.status == 0 }
    }
}
