/*
 * Pages through the courses the student bought (GET xueba/course/bought) into a
 * StudentCourseAdapter inside a SmartRefreshLayout. Pull-to-refresh asks for page 1 and replaces
 * the list; load-more asks for the page held in `page` and appends it. After each successful
 * response, show() ends both spinners and sets the empty hint. Requests are kept in a
 * CompositeDisposable that is cleared in onDestroyView, so a late response does not reach a
 * destroyed view.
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
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.zero.hyzx.student.R
import com.zero.xbzx.api.course.model.Course
import com.zero.xbzx.common.okhttp.RetrofitHelper
import com.zero.xbzx.common.okhttp.result.ResultResponse
import com.zero.xbzx.common.utils.ToastUtils
import com.zero.xbzx.ext.schedulerTransform
import com.zero.xbzx.module.course.presenter.CourseDetailActivity
import com.zero.xbzx.module.home.adapter.StudentCourseAdapter
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import retrofit2.http.GET
import retrofit2.http.Query

interface MyCourseApi {
    @GET("xueba/course/bought")
    fun getBoughtCourses(@Query("page") page: Int): Observable<ResultResponse<List<Course>>>
}

/** My courses, page 已购买: the courses the student bought, 10 a page; a tap opens the course. */
class MyCourseFragment : Fragment() {
    private val disposables = CompositeDisposable()
    private lateinit var adapter: StudentCourseAdapter
    /**
     * The next page for load-more. After a refresh loads page 1 it is 2; load-more then fetches 2
     * and sets it to 3.
     */
    private var page = 1

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_new_study, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adapter = StudentCourseAdapter(requireContext(), Int.MAX_VALUE)
        // The cast selects the putExtra(String, Parcelable) overload; the course goes under the
        // key "info".
        adapter.setOnItemClickListener { course, _ ->
            startActivity(Intent(context, CourseDetailActivity::class.java).putExtra("info", course as android.os.Parcelable))
        }
        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
        view.findViewById<TextView>(R.id.emptyHint1Tv).text = "还没有购买课程"
        val refreshLayout = view.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        refreshLayout.setOnRefreshListener { load(1) }
        refreshLayout.setOnLoadMoreListener { load(page) }
        load(1)
    }

    private fun load(requested: Int) {
        disposables.add(RetrofitHelper.create(MyCourseApi::class.java).getBoughtCourses(requested)
            .schedulerTransform()
            .subscribe({ response ->
                val courses = response.result.orEmpty()
                // Page 1 replaces the rows, as a refresh does; any other page is appended.
                if (requested == 1) adapter.setDataList(courses) else adapter.addDataList(courses)
                // Counts from the page that was asked for, not from the old value, so a refresh
                // resets paging to 2.
                page = requested + 1
                // An empty page marks the end of the list.
                show(courses.isEmpty())
            }, { error ->
                ToastUtils.show(error.message ?: "获取课程失败")
                // On failure `page` is not changed, so the same page would be asked for again, and
                // load-more is marked as having no more data.
                show(true)
            }))
    }

    private fun show(noMore: Boolean) {
        // A response can arrive after the view is gone; then nothing is touched.
        val view = view ?: return
        val refreshLayout = view.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        // Called after both refresh and load-more, so both spinners are finished here, with no
        // delay (0).
        refreshLayout.finishRefresh(0)
        if (noMore) refreshLayout.finishLoadMoreWithNoMoreData() else refreshLayout.finishLoadMore(0)
        // Uses the adapter's total count, not the last page, so an empty later page keeps the hint
        // hidden.
        view.findViewById<TextView>(R.id.emptyHint1Tv).visibility = if (adapter.itemCount == 0) View.VISIBLE else View.GONE
    }

    override fun onDestroyView() {
        disposables.clear()
        super.onDestroyView()
    }
}
