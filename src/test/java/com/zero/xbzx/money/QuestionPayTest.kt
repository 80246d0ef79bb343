/*
 * Covers the question payment page under Robolectric with the stub server. It reaches the page
 * from the card bag through picture picking, chooses a teacher and cancels with back. It also
 * applies a voucher, follows the short-balance and star-link branches, and hits the guard that
 * applies when no answer method has loaded. The open helper builds QuestionPayActivity, waits
 * until three answer methods are listed and submit is enabled, then checks one method by index.
 * Results of activities started for a result are fed back by hand through receiveResult, because
 * Robolectric does not run those activities.
 */
package com.zero.xbzx.money

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zero.hyzx.student.R
import com.zero.xbzx.activitycenter.StubSession
import com.zero.xbzx.api.chat.UserChatApi
import com.zero.xbzx.api.chat.model.entities.AoGroup
import com.zero.xbzx.api.pay.model.VoucherInfo
import com.zero.xbzx.common.event.BusEvent
import com.zero.xbzx.common.event.EventBus
import com.zero.xbzx.common.okhttp.RetrofitHelper
import com.zero.xbzx.findText
import com.zero.xbzx.home.openMain
import com.zero.xbzx.module.h5.WebActivity
import com.zero.xbzx.module.home.presenter.NewStudentMainActivity
import com.zero.xbzx.module.login.model.CommonPrefs
import com.zero.xbzx.module.money.presenter.StudentCardBagListActivity
import com.zero.xbzx.module.login.model.StudentPrefs
import com.zero.xbzx.module.money.presenter.StudentRechargeActivity
import com.zero.xbzx.module.question.presenter.NewSelectTeacherActivity
import com.zero.xbzx.module.question.presenter.QuestionPayActivity
import com.zero.xbzx.module.question.presenter.SelectPicActivity
import com.zero.xbzx.stub.server.MoneyArea
import com.zero.xbzx.stub.server.StubServer
import com.zero.xbzx.ui.PasswordEditView
import com.zero.xbzx.widget.IEmptyRecyclerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

/**
 * Pay for a question: asked from a picture (the card bag's 去使用) it opens for its new group, where
 * 更多老师 chooses a teacher, and its back cancels the asking; a chosen voucher lowers the coins paid;
 * a short balance leads to recharge; the star link opens the star pay page.
 */
@RunWith(RobolectricTestRunner::class)
class QuestionPayTest {
    @Before
    fun login() = StubSession.start()

    @After
    fun stop() = StubServer.stop()

    /**
     * The default intent carries an empty teacher-card id and group G1 with subject value 2. A
     * caller can pass the real intent instead, as the card-bag test does.
     */
    private fun open(method: Int, intent: Intent = Intent().putExtra("select_Teacher_card_id", "")
        .putExtra("groupInfo", AoGroup().apply { groupId = "G1"; subjectvalue = "2"; groupName = "数学" })): QuestionPayActivity {
        val activity = Robolectric.buildActivity(QuestionPayActivity::class.java, intent).setup().get()
        val methods = activity.findViewById<RadioGroup>(R.id.rgMethods)
        // Radio buttons exist only after the answer methods arrive, so checking earlier would find
        // no child at the requested index.
        StubSession.waitFor { methods.childCount == 3 && activity.findViewById<TextView>(R.id.tvSubmit).isEnabled }
        methods.check(methods.getChildAt(method).id)
        return activity
    }

    @Test
    fun askFromTheCardBagChooseATeacherThenBackCancels() {
        val app = RuntimeEnvironment.getApplication()
        val gallery = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "gallery"; name = "gallery.Pick" } }
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), gallery)
        // Camera and storage permissions are granted before the picture flow starts, so it runs
        // with them already held.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        openMain() // its Study tab hears the cancel
        val bag = Robolectric.buildActivity(StudentCardBagListActivity::class.java).setup().get()
        val cards = bag.findViewById<IEmptyRecyclerView>(R.id.recyclerView).recycler
        StubSession.waitFor { cards.adapter?.itemCount == 1 }
        cards.measure(0, 0); cards.layout(0, 0, 1000, 2000)
        // The card bag holds one card, and its 去使用 button starts SelectPicActivity, taken from the
        // application shadow.
        findText(cards.findViewHolderForAdapterPosition(0)!!.itemView, "去使用")!!.performClick()
        val pick = Robolectric.buildActivity(SelectPicActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        // Answers the activity SelectPicActivity started with RESULT_OK and an 8 by 8 bitmap under
        // data, used as the picked picture.
        shadowOf(pick).receiveResult(shadowOf(pick).nextStartedActivity, Activity.RESULT_OK,
            Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)))
        // The pay page is started some time after the result is delivered, so the test polls until
        // a next started activity appears.
        StubSession.waitFor { shadowOf(pick).peekNextStartedActivity() != null }
        val payIntent = shadowOf(pick).nextStartedActivity
        assertEquals(QuestionPayActivity::class.java.name, payIntent.component!!.className)
        // The first group in the stub's student list is the one just asked. Its id must match the
        // groupInfo handed to the pay page, and its status must be 0.
        val asked = RetrofitHelper.create(UserChatApi::class.java).getStudentGroupList(1, 0).blockingFirst().result!![0]
        assertEquals(asked.groupId, (payIntent.getSerializableExtra("groupInfo") as AoGroup).groupId)
        assertEquals(0, asked.status)
        val pay = open(0, payIntent) // the payment page loads the answer methods for the new group

        pay.findViewById<View>(R.id.tvMore).performClick()
        // tvMore starts the teacher chooser for a result, and the same intent is used both to
        // build the chooser and to deliver its result back.
        val more = shadowOf(pay).nextStartedActivityForResult
        val choose = Robolectric.buildActivity(NewSelectTeacherActivity::class.java, more.intent).setup().get()
        val liked = choose.findViewById<RecyclerView>(R.id.myLikeRecycler)
        StubSession.waitFor { (liked.adapter?.itemCount ?: 0) > 0 }
        liked.measure(0, 0); liked.layout(0, 0, 1000, 2000)
        findText(liked.findViewHolderForAdapterPosition(0)!!.itemView, "选择")!!.performClick()
        StubSession.waitFor { choose.isFinishing }
        // The chooser finishes with result code 1000, and passing that result to the pay page
        // shows the chosen teacher, 王老师.
        assertEquals(1000, shadowOf(choose).resultCode)
        shadowOf(pay).receiveResult(more.intent, 1000, shadowOf(choose).resultIntent)
        assertEquals("王老师", pay.findViewById<TextView>(R.id.tvTeacherName).text.toString())

        // The save-ask flag is still false here, so it is the back press below that must set it.
        assertFalse(StudentPrefs.isSaveAskState())
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS) // past the double-tap guard
        pay.findViewById<View>(R.id.ivBack).performClick()
        StubSession.waitFor { StudentPrefs.isSaveAskState() } // the asking was cancelled: the Study tab enters study mode
    }

    @Test
    fun moreTeachersBeforeAnyAnswerMethodAsksForOne() {
        // With the stub server stopped, the answer-method request never succeeds, so no method is
        // selected when tvMore is tapped.
        StubServer.stop() // no answer methods arrive
        val activity = Robolectric.buildActivity(QuestionPayActivity::class.java, Intent().putExtra("select_Teacher_card_id", "")
            .putExtra("groupInfo", AoGroup().apply { groupId = "G1"; subjectvalue = "2"; groupName = "数学" })).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS)
        activity.findViewById<View>(R.id.tvMore).performClick()
        assertTrue(ShadowToast.showedToast("请选择讲解方式"))
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun voucherThenPasswordPays() {
        val activity = open(0)
        // Posts the select_pay_voucher event with voucher V1 of amount 200, and idling the main
        // looper delivers it to the page.
        EventBus.getInstance().post(BusEvent("select_pay_voucher", VoucherInfo().apply { id = "V1"; amount = 200 }))
        shadowOf(Looper.getMainLooper()).idle()
        // With V1 applied, the submit label must read 1.0学豆, and after the password is entered the
        // stub account s100001 holds 400.
        assertEquals("支付（1.0学豆）", activity.findViewById<TextView>(R.id.tvSubmit).text.toString())
        activity.findViewById<TextView>(R.id.tvSubmit).performClick()
        // Idles the looper for a second before the password dialog is looked up as the latest
        // dialog; typing all six digits then submits the payment.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS)
        ShadowDialog.getLatestDialog().findViewById<PasswordEditView>(R.id.input_pay_password).setText("123456")
        StubSession.waitFor { activity.isFinishing }
        assertEquals(400, MoneyArea.current().balance("s100001"))
    }

    @Test
    fun starLinkOpensTheStarPayPage() {
        Robolectric.buildActivity(NewStudentMainActivity::class.java).setup() // its misc config load saves the star config
        StubSession.waitFor { CommonPrefs.getStarConfig() != null }
        val activity = open(0)
        activity.findViewById<TextView>(R.id.tvCongratulations).performClick()
        val web = shadowOf(activity).nextStartedActivity
        assertEquals(WebActivity::class.java.name, web.component!!.className)
        // The star link hands the star-card H5 address to WebActivity, which can only happen once
        // the star config has been saved beforehand.
        assertEquals("http://apigateway.example/h5/star/card.html", web.getStringExtra("intent_key_for_web_view"))
    }

    @Test
    fun shortBalanceOpensRecharge() {
        // The method at index 1 is the branch the stub balance cannot cover, so submit goes
        // straight to StudentRechargeActivity.
        val activity = open(1)
        activity.findViewById<TextView>(R.id.tvSubmit).performClick()
        assertEquals(StudentRechargeActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
