/*
 * Only page 1 is requested, on the IO scheduler, and it is rendered on the main thread; no further
 * pages are fetched. The result picks one of three states for the empty label: hidden with the
 * list shown, a text for a failed or empty response, or a network text for an error. The single
 * Disposable is disposed in onDestroy so a late response does not reach a finished activity. Only
 * knowledge notices get a click.
 */
package com.zero.xbzx.module.messagecenter.presenter

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zero.hyzx.student.R
import com.zero.xbzx.common.adapter.BaseAdapter
import com.zero.xbzx.common.mvp.presenter.PresenterActivity
import com.zero.xbzx.common.okhttp.RetrofitHelper
import com.zero.xbzx.common.utils.DateUtils
import com.zero.xbzx.ext.startActivity
import com.zero.xbzx.module.studygroup.presenter.MessageKnowledgeActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/** 系统通知: the student's system notices (first page), opened from the Online tab; a knowledge push opens its landing. */
class SystemNoticeActivity : PresenterActivity() {
    /**
     * Holds the one notice request so onDestroy can dispose it.
     */
    private var loading: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_system_notice)
        findViewById<View>(R.id.noticeBackIv).setOnClickListener { finish() }
        val emptyTv = findViewById<TextView>(R.id.noticeEmptyTv)
        val adapter = NoticeAdapter()
        findViewById<RecyclerView>(R.id.noticeRecycler).apply {
            layoutManager = LinearLayoutManager(this@SystemNoticeActivity)
            this.adapter = adapter
        }
        loading = RetrofitHelper.create(SystemNoticeApi::class.java).getSystemNotices(1)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                val notices = response.result
                // Both conditions are needed: isSuccess true with 0 notices falls to the else
                // branch and shows 暂无系统通知.
                if (response.isSuccess && !notices.isNullOrEmpty()) {
                    emptyTv.visibility = View.GONE
                    adapter.setDataList(notices)
                } else {
                    // A failed response shows the server's own message instead of the empty text.
                    emptyTv.text = if (response.isSuccess) "暂无系统通知" else response.message
                    emptyTv.visibility = View.VISIBLE
                }
            }, {
                // Any error, such as no connection, shows the fixed network text, and the list
                // stays empty.
                emptyTv.text = "网络不给力，请稍后重试"
                emptyTv.visibility = View.VISIBLE
            })
    }

    override fun onDestroy() {
        loading?.dispose()
        super.onDestroy()
    }

    private inner class NoticeAdapter : BaseAdapter<SystemNotice, NoticeAdapter.Holder>(this@SystemNoticeActivity) {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
            Holder(layoutInflater.inflate(R.layout.item_system_notice, parent, false))

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val notice = getData(position)
            holder.titleTv.text = notice.title
            holder.contentTv.text = notice.content
            holder.timeTv.text = DateUtils.format(notice.createTime)
            // A null listener is set for other types because holders are recycled. Otherwise a row
            // that once showed a knowledge notice would keep its old click.
            holder.itemView.setOnClickListener(if (notice.type != SystemNotice.KNOWLEDGE) null else View.OnClickListener {
                // The whole notice is passed under student_knowledge_info to the landing screen.
                startActivity<MessageKnowledgeActivity>("student_knowledge_info" to notice)
            })
        }

        /**
         * Views are looked up once per holder, not on every bind.
         */
        inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val titleTv: TextView = itemView.findViewById(R.id.noticeTitleTv)
            val contentTv: TextView = itemView.findViewById(R.id.noticeContentTv)
            val timeTv: TextView = itemView.findViewById(R.id.noticeTimeTv)
        }
    }
}
