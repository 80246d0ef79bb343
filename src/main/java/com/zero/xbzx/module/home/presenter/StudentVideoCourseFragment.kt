/*
 * Takes the school stage from the first three characters of the stored education code. It then
 * loads page 1 of recommended courses with sort "0", from the logged-in or the anonymous endpoint
 * depending on UserPrefs.isLogin(). The adapter and the empty-hint view are nullable fields: set
 * in onViewCreated and cleared in onDestroyView. refresh() called while there is no view therefore
 * returns at once. refresh disposes any earlier request, and onDestroyView disposes the current
 * one.
 */
package com.zero.xbzx.module.home.presenter

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zero.hyzx.student.R
import com.zero.xbzx.api.user.model.enums.GradeValue
import com.zero.xbzx.common.okhttp.RetrofitHelper
import com.zero.xbzx.ext.schedulerTransform
import com.zero.xbzx.module.course.presenter.CourseDetailActivity
import com.zero.xbzx.module.home.adapter.StudentCourseAdapter
import com.zero.xbzx.module.home.presenter2.OnlineAPI
import com.zero.xbzx.module.login.model.UserPrefs
import io.reactivex.disposables.Disposable

/**
 * The home screen's course tab (推荐): the recommended video courses of the student's school stage
 * (OnlineAPI, the same list the Online tab picks two from); a row opens CourseDetailActivity.
 * [refresh] reloads it (the shell calls it when started with `course_recommend`).
 */
class StudentVideoCourseFragment : Fragment() {
    private var adapter: StudentCourseAdapter? = null
    private var emptyTv: TextView? = null
    private var loading: Disposable? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_student_video_course, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        emptyTv = view.findViewById(R.id.videoCourseEmptyTv)
        val courseAdapter = StudentCourseAdapter(view.context, Int.MAX_VALUE)
        courseAdapter.canScroll = true
        courseAdapter.setOnItemClickListener { course, _ ->
            startActivity(Intent(context, CourseDetailActivity::class.java).putExtra("info", course as android.os.Parcelable))
        }
        view.findViewById<RecyclerView>(R.id.videoCourseRecycler).apply {
            layoutManager = LinearLayoutManager(view.context)
            adapter = courseAdapter
        }
        adapter = courseAdapter
        refresh()
    }

    /** Loads the recommended courses again. */
    fun refresh() {
        val courseAdapter = adapter ?: return
        val education = UserPrefs.getEducation()
        // The code must be longer than three characters. A code of exactly three characters gives
        // no stage, and so does a prefix for which GradeValue.getGrade returns null.
        val stage = if (education != null && education.length > 3) GradeValue.getGrade(education.substring(0, 3)) else null
        if (stage == null) {
            // No request is sent, and the rows already shown stay under the hint.
            showEmpty("完善年级信息后为你推荐课程")
            return
        }
        val api = RetrofitHelper.create(OnlineAPI::class.java)
        val call = if (UserPrefs.isLogin()) api.getRecommendCourses(stage.value, 1, "0")
        else api.getAnonymousRecommendCourses(stage.value, 1, "0")
        loading?.dispose()
        loading = call.schedulerTransform()
            .subscribe({ response ->
                val courses = response.result
                // A server failure keeps the old rows and shows the server's message, or 加载失败 when
                // there is none.
                if (!response.isSuccess) {
                    showEmpty(response.message ?: "加载失败")
                } else if (courses.isNullOrEmpty()) {
                    // An empty success clears the old rows before the hint is shown.
                    courseAdapter.setDataList(emptyList())
                    showEmpty("暂无推荐课程")
                } else {
                    emptyTv?.visibility = View.GONE
                    courseAdapter.setDataList(courses)
                }
            }, {
                // A network error keeps the old rows, as a server failure does.
                showEmpty("网络不给力，请稍后重试")
            })
    }

    private fun showEmpty(text: String) {
        emptyTv?.text = text
        emptyTv?.visibility = View.VISIBLE
    }

    override fun onDestroyView() {
        loading?.dispose()
        // With these cleared, a refresh() call between views returns early and no view is held
        // after onDestroyView.
        adapter = null
        emptyTv = null
        super.onDestroyView()
    }
}
