/*
 * Robolectric tests of the 选择 button in NewSelectTeacherActivity's liked list, against StubServer.
 * chooseFirstLiked builds the activity with a subject and an answer method, adds a card id only
 * when one is passed, lays out the liked list and taps 选择 on its single row. The test runs three
 * cases in order: a passed card, a card found in the card bag, and no card once
 * spendSeededTeacherCard has used the seeded one, which brings up a dialog leading to the sign-in
 * exchange. The order matters because spending the card changes the server state that the last
 * case reads.
 */
package com.zero.xbzx.homestudy

import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zero.hyzx.student.R
import com.zero.xbzx.api.question.model.ReportTeacherEntity
import com.zero.xbzx.common.okhttp.RetrofitHelper
import com.zero.xbzx.home.startServerAndLogin
import com.zero.xbzx.module.chat.data.QuestionPayApi
import com.zero.xbzx.home.waitFor
import com.zero.xbzx.module.activitycenter.presenter.SignInActivity
import com.zero.xbzx.module.question.presenter.NewSelectTeacherActivity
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
import org.robolectric.shadows.ShadowDialog

/** "选择" in NewSelectTeacherActivity, with a passed card id, with one from the card bag, and with no card at all. */
@RunWith(RobolectricTestRunner::class)
class SelectTeacherCardTest {
    @Before
    fun start() = startServerAndLogin()

    @After
    fun stop() = StubServer.stop()

    private fun chooseFirstLiked(cardId: String?): NewSelectTeacherActivity {
        // The card id extra is put only when cardId is not null; without it the activity has to
        // find a card itself.
        val intent = Intent().putExtra("subject_value", "21302").putExtra("answer_method_key", "1")
        if (cardId != null) intent.putExtra("select_Teacher_card_id", cardId)
        val activity = Robolectric.buildActivity(NewSelectTeacherActivity::class.java, intent).setup().get()
        val liked = activity.findViewById<RecyclerView>(R.id.myLikeRecycler)
        waitFor { liked.adapter?.itemCount == 1 }
        // Measured and laid out so the row's view holder exists before it is read.
        liked.measure(0, 0); liked.layout(0, 0, 1000, 2000)
        val select = liked.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.selectTv)
        assertEquals("选择", select.text.toString())
        select.performClick()
        return activity
    }

    @Test
    fun selectWithCardReturnsTeacherElseOffersExchange() {
        val withCard = chooseFirstLiked("tc7")
        waitFor { withCard.isFinishing }
        // A chosen teacher comes back as result code 1000 with teacher_info, a ReportTeacherEntity
        // whose username is t200001.
        assertEquals(1000, shadowOf(withCard).resultCode)
        assertEquals("t200001", (shadowOf(withCard).resultIntent.getSerializableExtra("teacher_info") as ReportTeacherEntity).username)

        val fromBag = chooseFirstLiked(null) // PayApi.getOneTeacherCard finds the seeded TC20201001000001
        waitFor { fromBag.isFinishing }
        assertEquals(1000, shadowOf(fromBag).resultCode)

        spendSeededTeacherCard()
        val noCard = chooseFirstLiked(null)
        // The ?. calls give null while no dialog or text is present, which keeps the wait going;
        // startsWith allows more text after 当前没有可用选师卡.
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.contentTv)?.text?.startsWith("当前没有可用选师卡") == true }
        // okTv starts SignInActivity with sign_in_exchange true and type 3.
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.okTv).performClick()
        val started = shadowOf(noCard).nextStartedActivity
        assertEquals(SignInActivity::class.java.name, started.component!!.className)
        assertTrue(started.getBooleanExtra("sign_in_exchange", false))
        assertEquals(3, started.getIntExtra("type", 0))
    }
}

/** Pays a question with the seeded student's only usable select-teacher card, as QuestionPayActivity does, so none is left. */
fun spendSeededTeacherCard() {
    // The result!! fails on a null result and assertTrue on false, so the test stops here unless
    // the card was spent.
    assertTrue(RetrofitHelper.create(QuestionPayApi::class.java)
        .pay("G1", "M1", 4, null, null, "TC20201001000001", "t200001", null).blockingFirst().result!!)
}
