/*
 * Shows a single record, fetched by its id, in a one-row TaskWorkClearAdapter and lets the user
 * like it and comment on it. Likes and comments are sent with the "task_type" value. The adapter
 * updates the like in place, and a comment the server accepts is appended to the row's record.
 * Leaving by the back key or the title icon hands that record back, so the calling list can show
 * the new likes and comments without reloading.
 */
package com.zero.xbzx.module.grouptaskcenter.presenter

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.zero.xbzx.R
import com.zero.xbzx.api.chat.model.GroupComment
import com.zero.xbzx.api.chat.model.UploadGroupJob
import com.zero.xbzx.api.studygroup.ClockApi
import com.zero.xbzx.common.okhttp.RetrofitHelper
import com.zero.xbzx.common.mvp.presenter.PresenterActivity
import com.zero.xbzx.common.utils.ToastUtils
import com.zero.xbzx.ext.schedulerTransform
import com.zero.xbzx.module.chat.manager.ChatManager
import com.zero.xbzx.module.chat.manager.CommentManager
import com.zero.xbzx.module.grouptaskcenter.adapter.TaskWorkClearAdapter
import com.zero.xbzx.module.login.model.UserPrefs
import com.zero.xbzx.ui.TitleBarLayout
import com.zero.xbzx.widget.IEmptyRecyclerView
import io.reactivex.disposables.Disposable

/**
 * One record (extra "id"; "userName" is the title, "task_type" the ImContentType of likes and comments)
 * with all its comments. The record as last shown goes back as "data_result".
 */
class WorkDetailActivity : PresenterActivity() {
    private lateinit var adapter: TaskWorkClearAdapter
    private var disposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_clock_task_record)
        val type = intent.getIntExtra("task_type", 0)
        findViewById<TitleBarLayout>(R.id.titleView).apply {
            centerTitleView.text = intent.getStringExtra("userName") ?: ""
            // The title icon goes through onBackPressed, so the record is returned on this path
            // too.
            leftIconView.setOnClickListener { onBackPressed() }
        }
        adapter = TaskWorkClearAdapter(this, true)
        adapter.setWorkRecordListener(object : TaskWorkClearAdapter.WorkRecordListener {
            override fun onFavour(data: UploadGroupJob) {
                // The adapter has already flipped isFavour, so the value sent is the new state; a
                // failure only shows a toast.
                ChatManager.getInstance().changeFavour(data.id, type, data.isFavour(), ChatManager.FavourCallback { ToastUtils.show("点赞失败！") })
            }

            override fun onItemClick(data: UploadGroupJob, i: Int) {}

            override fun onComment(text: String?, data: UploadGroupJob?, position: Int, isReply: Boolean, parent: GroupComment?) {
                val comment = GroupComment().apply {
                    content = text
                    avatar = UserPrefs.getAvatar()
                    nickname = UserPrefs.getNickname()
                    recordId = data!!.id
                    this.type = type
                }
                CommentManager.getInstance().addComment(comment, object : CommentManager.Callback<GroupComment> {
                    override fun onSuccess(data: GroupComment) {
                        // The list holds only the fetched record, so the new comment always
                        // belongs to row 0.
                        val job = adapter.getData(0)
                        job.comments = (job.comments ?: ArrayList()).apply { add(data) }
                        adapter.notifyItemChanged(0, "")
                    }

                    override fun onFailure() = ToastUtils.show("评论失败 稍后重试")
                })
            }

            override fun onCommentClick(data: UploadGroupJob, i: Int) {}
        })
        val recyclerView = findViewById<IEmptyRecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        disposable = RetrofitHelper.create(ClockApi::class.java).recordDetail(intent.getStringExtra("id") ?: "")
            .schedulerTransform()
            .subscribe({
                // A success flag without a result counts as a missing record and shows the
                // server's message or a fallback.
                if (it.isSuccess && it.result != null) adapter.dataList = mutableListOf(it.result!!)
                else ToastUtils.show(it.message ?: "记录不存在")
            }, { ToastUtils.show("加载失败") })
    }

    override fun onBackPressed() {
        // With nothing loaded, no result is set.
        if (adapter.itemCount > 0) setResult(Activity.RESULT_OK, Intent().putExtra("data_result", adapter.getData(0)))
        super.onBackPressed()
    }

    override fun onDestroy() {
        // Stops the fetch so its callback cannot touch the adapter after the screen is gone.
        disposable?.dispose()
        super.onDestroy()
    }
}
