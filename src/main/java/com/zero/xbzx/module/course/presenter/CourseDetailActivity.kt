package com.zero.xbzx.module.course.presenter

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.zero.hyzx.student.R
import com.zero.xbzx.api.course.model.Course
import com.zero.xbzx.common.ImageLoader
import com.zero.xbzx.common.event.BusEvent
import com.zero.xbzx.common.event.EventBus
import com.zero.xbzx.common.mvp.presenter.PresenterActivity
import com.zero.xbzx.common.okhttp.RetrofitHelper
import com.zero.xbzx.common.utils.ToastUtils
import com.zero.xbzx.download.NumberFormatter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * A video course. Started with the course itself (`info`, from the home lists) or only its id
 * (`id`, from a knowledge message). It shows what it was given at once, loads the course's current
 * state from the server and posts `course_item_update` with it, so the lists that show this course
 * take over its play and like counts.
 */
class CourseDetailActivity : PresenterActivity() {
    private var loading: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_course_detail)
        findViewById<View>(R.id.courseBackIv).setOnClickListener { finish() }
        val given = intent.getParcelableExtra<Course>("info")
        given?.let { show(it) }
        val id = given?.id ?: intent.getStringExtra("id")
        if (id.isNullOrEmpty()) {
            ToastUtils.show("课程不存在")
            finish()
            return
        }
        loading = RetrofitHelper.create(CourseApi::class.java).getCourseDetail(id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                val course = response.result
                if (response.isSuccess && course != null) {
                    show(course)
                    EventBus.getInstance().post(BusEvent("course_item_update", course))
                } else {
                    ToastUtils.show(response.message ?: "课程加载失败")
                }
            }, {
                ToastUtils.show("课程加载失败，请检查网络")
            })
    }

    private fun show(course: Course) {
        ImageLoader.load(course.thumb, findViewById<ImageView>(R.id.courseCoverIv), R.mipmap.ic_placeholder_default)
        findViewById<TextView>(R.id.courseTitleTv).text = course.title
        findViewById<TextView>(R.id.courseTeacherTv).text = "主讲老师：${course.nickname ?: ""}"
        findViewById<TextView>(R.id.courseLabelTv).text = course.label
        findViewById<TextView>(R.id.courseCountTv).text =
            "${NumberFormatter.formatCount(course.playCount)}次播放 · ${NumberFormatter.formatCount(course.favour)}人喜欢"
    }

    override fun onDestroy() {
        loading?.dispose()
        super.onDestroy()
    }
}
