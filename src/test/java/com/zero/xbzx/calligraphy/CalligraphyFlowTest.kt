/*
 * Walks one calligraphy contest entry through every screen against the stub server. Each screen is
 * built by hand from the Intent the previous one started, so the chain runs in order: poster,
 * group chooser, entrant form, works upload, result. Between steps, entry() reads the server's
 * stored record to check what each submit wrote. pause() goes before clicks that follow closely on
 * another click. Two helpers at the end search a view tree and deliver picker results to an
 * activity.
 */
package com.zero.xbzx.calligraphy

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.baidu.location.BDLocation
import com.xzh.imagepicker.bean.MediaFile
import com.zero.hyzx.student.R
import com.zero.xbzx.activitycenter.StubSession
import com.zero.xbzx.common.event.BusEvent
import com.zero.xbzx.common.event.EventBus
import com.zero.xbzx.common.okhttp.RetrofitHelper
import com.zero.xbzx.findText
import com.zero.xbzx.module.calligraphy.presenter.CalligraphyActivity
import com.zero.xbzx.module.calligraphy.presenter.CalligraphyResultActivity
import com.zero.xbzx.module.calligraphy.presenter.CalligraphyUserInfoActivity
import com.zero.xbzx.module.calligraphy.presenter.WorksActivity
import com.zero.xbzx.module.studygroup.presenter.OvertakePosterActivity
import com.zero.xbzx.module.studygroup.presenter2.CalligraphyApi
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
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/** Calligraphy contest: poster → group → entrant form → stored entry → works upload → result. */
@RunWith(RobolectricTestRunner::class)
class CalligraphyFlowTest {
    @Before
    fun login() = StubSession.start()

    @After
    fun stop() = StubServer.stop()

    /**
     * Advances the looper 600 ms so the next click falls outside the fast-click guard's window
     * after the previous one.
     */
    private fun pause() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)) // the fast-click guard

    /**
     * Blocking read of the current entry from the stub server. The result may be null, so callers
     * assert with !!.
     */
    private fun entry() = RetrofitHelper.create(CalligraphyApi::class.java).getEntryInfo().blockingFirst().result

    @Test
    fun posterEntrantFormWorksUploadAndResult() {
        val poster = Robolectric.buildActivity(OvertakePosterActivity::class.java, Intent().putExtra("type", 3)).setup().get()
        val submit = poster.findViewById<TextView>(R.id.tv_submit)
        // 立即报名 is expected only after the server has answered that no entry exists. The extra
        // second of looper time runs before the tap.
        StubSession.waitFor { submit.visibility == View.VISIBLE && submit.text == "立即报名" } // no entry yet
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        submit.performClick()
        val chooser = Robolectric.buildActivity(CalligraphyActivity::class.java, shadowOf(poster).nextStartedActivity).setup().get()
        chooser.findViewById<View>(R.id.middleIv).performClick()
        val form = shadowOf(chooser).nextStartedActivity
        // The middle choice opens the form for group 2.
        assertEquals(2, form.getIntExtra("group_type", 0))
        val activity = Robolectric.buildActivity(CalligraphyUserInfoActivity::class.java, form).setup().get()

        activity.findViewById<EditText>(R.id.nameEdit).setText("小明")
        pause()
        activity.findViewById<View>(R.id.nextTv).performClick()
        // With only a name filled in, the next step is refused until a gender is picked.
        assertTrue(ShadowToast.showedToast("请选择性别"))
        pause()
        activity.findViewById<View>(R.id.genderLayout).performClick()
        findText(ShadowDialog.getLatestDialog().window!!.decorView, "男")!!.performClick()
        pause()
        activity.findViewById<View>(R.id.gradeLayout).performClick()
        // The grade options are found as the clickable TextViews in the dialog. The pre-order
        // search puts the topmost one first.
        val grades = ShadowDialog.getLatestDialog().window!!.decorView.findViewsWith { it is TextView && it.hasOnClickListeners() }
        grades.first().performClick()
        activity.findViewById<EditText>(R.id.schoolEdit).setText("杭州第二中学")
        activity.findViewById<EditText>(R.id.addressDetailEdit).setText("文三路8号")
        // Location arrives on the bus as location_complete. The form joins province, city and
        // district with spaces.
        EventBus.getInstance().post(BusEvent("location_complete", BDLocation().apply { province = "浙江省"; city = "杭州市"; district = "西湖区" }))
        StubSession.waitFor { activity.findViewById<TextView>(R.id.addressTv).text.toString() == "浙江省 杭州市 西湖区" }
        pause()
        activity.findViewById<View>(R.id.nextTv).performClick()

        StubSession.waitFor { activity.isFinishing }
        val next = shadowOf(activity).nextStartedActivity // the entry has no work yet: the works upload
        assertEquals(WorksActivity::class.java.name, next.component!!.className)
        val entrant = entry()!!
        assertEquals("小明", entrant.realname)
        assertEquals(1, entrant.gender)
        assertEquals("浙江省 杭州市 西湖区", entrant.region)
        // Status 0 is an entry saved with no works yet. Gender 1 is the 男 chosen above.
        assertEquals(0, entrant.status)

        val works = Robolectric.buildActivity(WorksActivity::class.java, next).setup().get()
        val photo = File.createTempFile("art", ".jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        val video = File.createTempFile("clip", ".mp4").apply { writeBytes(byteArrayOf(4, 5, 6)) }
        // The helper calls the protected onActivityResult by reflection, as if the photo picker
        // had answered.
        works.onActivityResultForTest(233, Activity.RESULT_OK, Intent().putStringArrayListExtra("SELECTED_PHOTOS", arrayListOf(photo.absolutePath)))
        // a video picked from the gallery is recognised by its file type
        works.onActivityResultForTest(2, Activity.RESULT_OK, Intent().putExtra("selectItems", arrayListOf(MediaFile(video.absolutePath))))
        // The .mp4 was taken as a video, so its preview is visible.
        assertEquals(View.VISIBLE, works.findViewById<View>(R.id.videoContentIv).visibility)
        works.findViewById<EditText>(R.id.nameEdit).setText("春晓")
        pause()
        works.findViewById<View>(R.id.typeTv).performClick()
        // typeTv opens a PopupWindow. Tapping attackView there picks the category the result page
        // later shows as 硬笔书法.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<View>(R.id.attackView).performClick()
        works.findViewById<EditText>(R.id.teacherEdit).setText("王老师")
        works.findViewById<EditText>(R.id.teacherPhoneEdit).setText("13900000001")
        works.findViewById<EditText>(R.id.parentEdit).setText("小明妈妈")
        works.findViewById<EditText>(R.id.parentPhoneEdit).setText("13900000002")
        pause()
        works.findViewById<View>(R.id.nextTv).performClick()

        StubSession.waitFor { works.isFinishing }
        val result = Robolectric.buildActivity(CalligraphyResultActivity::class.java, shadowOf(works).nextStartedActivity).setup().get()
        assertEquals("硬笔书法", result.findViewById<TextView>(R.id.typeTv).text.toString())
        val stored = entry()!!
        // After the upload, the stored entry is at status 1, with one art image and a video URL
        // from the server.
        assertEquals(1, stored.status)
        assertEquals("春晓", stored.artname)
        assertEquals(1, stored.arts.size)
        assertEquals(true, stored.videoUrl.startsWith("http"))
    }

    /**
     * Depth-first, pre-order collection that includes the receiver, so first() is the topmost
     * match in view-tree order.
     */
    private fun View.findViewsWith(test: (View) -> Boolean): List<View> {
        val found = ArrayList<View>()
        fun walk(v: View) {
            if (test(v)) found.add(v)
            if (v is android.view.ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(this)
        return found
    }

    private fun Activity.onActivityResultForTest(request: Int, result: Int, data: Intent) {
        // The method is looked up on Activity, where it is declared. invoke still dispatches to
        // the subclass override, so WorksActivity's handling runs.
        val method = Activity::class.java.getDeclaredMethod("onActivityResult", Int::class.java, Int::class.java, Intent::class.java)
        method.isAccessible = true
        method.invoke(this, request, result, data)
    }
}
