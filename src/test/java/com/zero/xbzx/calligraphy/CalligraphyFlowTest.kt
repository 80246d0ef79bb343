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
import com.zero.xbzx.api.calligraphy.model.CalligraphyInfo
import com.zero.xbzx.common.event.BusEvent
import com.zero.xbzx.common.event.EventBus
import com.zero.xbzx.common.okhttp.RetrofitHelper
import com.zero.xbzx.findText
import com.zero.xbzx.module.calligraphy.presenter.CalligraphyActivity
import com.zero.xbzx.module.calligraphy.presenter.CalligraphyResultActivity
import com.zero.xbzx.module.calligraphy.presenter.CalligraphyUserInfoActivity
import com.zero.xbzx.module.calligraphy.presenter.WorksActivity
import com.zero.xbzx.module.studygroup.presenter2.CalligraphyApi
import com.zero.xbzx.stub.server.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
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

/** Calligraphy contest (issue 15 jobs 1, 2): group → entrant form → stored entry → result; the works upload updates it. */
@RunWith(RobolectricTestRunner::class)
class CalligraphyFlowTest {
    @Before
    fun login() = StubSession.start()

    @After
    fun stop() = StubServer.stop()

    private fun pause() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)) // the fast-click guard

    private fun entry() = RetrofitHelper.create(CalligraphyApi::class.java).getEntryInfo().blockingFirst().result

    @Test
    fun entrantFormIsStoredAndShowsTheResult() {
        val chooser = Robolectric.buildActivity(CalligraphyActivity::class.java).setup().get()
        chooser.findViewById<View>(R.id.middleIv).performClick()
        val form = shadowOf(chooser).nextStartedActivity
        assertEquals(2, form.getIntExtra("group_type", 0))
        val activity = Robolectric.buildActivity(CalligraphyUserInfoActivity::class.java, form).setup().get()

        activity.findViewById<EditText>(R.id.nameEdit).setText("小明")
        activity.findViewById<View>(R.id.nextTv).performClick()
        assertEquals("请选择性别", ShadowToast.getTextOfLatestToast())
        pause()
        activity.findViewById<View>(R.id.genderLayout).performClick()
        findText(ShadowDialog.getLatestDialog().window!!.decorView, "男")!!.performClick()
        pause()
        activity.findViewById<View>(R.id.gradeLayout).performClick()
        val grades = ShadowDialog.getLatestDialog().window!!.decorView.findViewsWith { it is TextView && it.hasOnClickListeners() }
        grades.first().performClick()
        activity.findViewById<EditText>(R.id.schoolEdit).setText("杭州第二中学")
        activity.findViewById<EditText>(R.id.addressDetailEdit).setText("文三路8号")
        EventBus.getInstance().post(BusEvent("location_complete", BDLocation().apply { province = "浙江省"; city = "杭州市"; district = "西湖区" }))
        StubSession.waitFor { activity.findViewById<TextView>(R.id.addressTv).text.toString() == "浙江省 杭州市 西湖区" }
        pause()
        activity.findViewById<View>(R.id.nextTv).performClick()

        StubSession.waitFor { activity.isFinishing }
        val result = shadowOf(activity).nextStartedActivity
        assertEquals(CalligraphyResultActivity::class.java.name, result.component!!.className)
        val stored = entry()!!
        assertEquals("小明", stored.realname)
        assertEquals(1, stored.gender)
        assertEquals("浙江省 杭州市 西湖区", stored.region)
        assertEquals(0, stored.status)
    }

    @Test
    fun worksUploadUpdatesTheEntry() {
        val info = CalligraphyInfo().apply { realname = "小明"; gender = 1; grade = "2132"; school = "二中"; region = "浙江省 杭州市 西湖区"; address = "文三路" }
        RetrofitHelper.create(com.zero.xbzx.module.calligraphy.data.CalligraphyEntryApi::class.java).addEntry(info).blockingFirst()
        val activity = Robolectric.buildActivity(WorksActivity::class.java, Intent().putExtra("info", info)).setup().get()
        val photo = File.createTempFile("art", ".jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        val video = File.createTempFile("clip", ".mp4").apply { writeBytes(byteArrayOf(4, 5, 6)) }
        activity.onActivityResultForTest(233, Activity.RESULT_OK, Intent().putStringArrayListExtra("SELECTED_PHOTOS", arrayListOf(photo.absolutePath)))
        // a video picked from the gallery is recognised by its file type
        activity.onActivityResultForTest(2, Activity.RESULT_OK, Intent().putExtra("selectItems", arrayListOf(MediaFile(video.absolutePath))))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.videoContentIv).visibility)
        activity.findViewById<EditText>(R.id.nameEdit).setText("春晓")
        activity.findViewById<View>(R.id.typeTv).performClick()
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<View>(R.id.attackView).performClick()
        activity.findViewById<EditText>(R.id.teacherEdit).setText("王老师")
        activity.findViewById<EditText>(R.id.teacherPhoneEdit).setText("13900000001")
        activity.findViewById<EditText>(R.id.parentEdit).setText("小明妈妈")
        activity.findViewById<EditText>(R.id.parentPhoneEdit).setText("13900000002")
        pause()
        activity.findViewById<View>(R.id.nextTv).performClick()

        StubSession.waitFor { entry()?.status == 1 }
        val stored = entry()!!
        assertEquals("春晓", stored.artname)
        assertEquals("硬笔书法", stored.category)
        assertEquals(1, stored.arts.size)
        assertEquals(true, stored.videoUrl.startsWith("http"))
    }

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
        val method = Activity::class.java.getDeclaredMethod("onActivityResult", Int::class.java, Int::class.java, Intent::class.java)
        method.isAccessible = true
        method.invoke(this, request, result, data)
    }
}
