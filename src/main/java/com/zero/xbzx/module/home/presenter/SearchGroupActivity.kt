/*
 * Searches study groups by keyword. The keyboard's search action sends the trimmed text to
 * xueba/study/search, and the returned list replaces the adapter's rows. Only one request is kept:
 * a new search disposes the one in flight, and onDestroy disposes the last one. That way a late
 * reply for an older keyword cannot overwrite newer results. The inner GroupAdapter reuses the
 * item_student_group rows and opens StudentGroupInfoActivity with the tapped group's studyId.
 */
package com.zero.xbzx.module.home.presenter

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zero.hyzx.student.R
import com.zero.xbzx.api.activity.mode.StudyGroup
import com.zero.xbzx.common.adapter.BaseAdapter
import com.zero.xbzx.common.mvp.presenter.PresenterActivity
import com.zero.xbzx.common.okhttp.RetrofitHelper
import com.zero.xbzx.common.okhttp.result.ResultResponse
import com.zero.xbzx.ext.schedulerTransform
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import retrofit2.http.GET
import retrofit2.http.Query

interface SearchGroupApi {
    @GET("xueba/study/search")
    fun searchGroups(@Query("keyword") keyword: String): Observable<ResultResponse<List<StudyGroup>>>
}

/** The Together tab's search: study groups whose name or description holds the words typed; a tap opens the group. */
class SearchGroupActivity : PresenterActivity() {
    private var loading: Disposable? = null
    private val adapter by lazy { GroupAdapter() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_group)
        findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(this@SearchGroupActivity)
            adapter = this@SearchGroupActivity.adapter
        }
        // Returns true only for the search action, so only that action is consumed and other
        // editor actions keep their default handling.
        findViewById<EditText>(R.id.searchEt).setOnEditorActionListener { view, actionId, _: KeyEvent? ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) search(view.text.toString().trim())
            actionId == EditorInfo.IME_ACTION_SEARCH
        }
    }

    private fun search(keyword: String) {
        // Text that is empty after trimming, such as only spaces, sends no request and leaves the
        // current results shown.
        if (keyword.isEmpty()) return
        val emptyTv = findViewById<TextView>(R.id.emptyHint1Tv)
        loading?.dispose()
        loading = RetrofitHelper.create(SearchGroupApi::class.java).searchGroups(keyword)
            .schedulerTransform()
            .subscribe({ response ->
                val groups = response.result.orEmpty()
                // A null result becomes an empty list, which clears the rows.
                adapter.setDataList(groups)
                // The text is set on every response but shown only when no group came back:
                // 没有找到相关小组 after a successful empty search, otherwise the server's message.
                emptyTv.text = if (response.isSuccess) "没有找到相关小组" else response.message
                emptyTv.visibility = if (groups.isEmpty()) View.VISIBLE else View.GONE
            }, {
                // A network error keeps the previous rows; only the hint is shown.
                emptyTv.text = "网络不给力，请稍后重试"
                emptyTv.visibility = View.VISIBLE
            })
    }

    override fun onDestroy() {
        loading?.dispose()
        super.onDestroy()
    }

    inner class GroupAdapter : BaseAdapter<StudyGroup, GroupAdapter.Holder>(this@SearchGroupActivity) {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
            Holder(layoutInflater.inflate(R.layout.item_student_group, parent, false))

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val group = getData(position)
            // The views are looked up on every bind because Holder keeps no references to them.
            holder.itemView.findViewById<TextView>(R.id.nameTv).text = group.groupName
            // Only joined groups get a state text; the others show it blank.
            holder.itemView.findViewById<TextView>(R.id.stateTv).text = if (group.isJoin) "已加入" else ""
            holder.itemView.findViewById<TextView>(R.id.tv_latest_message).text = group.description
            holder.itemView.setOnClickListener {
                startActivity(Intent(this@SearchGroupActivity, StudentGroupInfoActivity::class.java)
                    .putExtra("studyId", group.studyId).putExtra("joinOrQuit", true))
            }
        }

        inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView)
    }
}
