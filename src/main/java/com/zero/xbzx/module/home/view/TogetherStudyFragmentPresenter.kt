/*
 * Drives a two-column feed for a fragment, mixing topics, recommendations and study groups in one
 * adapter list. initView must run first because it creates the adapter that every other method
 * reads, and it starts a refresh whose callback is expected to deliver data to bindData. bindData
 * replaces the list, appendData adds pages from load-more, and refreshTop swaps only the leading
 * topic and recommendation block. page counts the non-empty study group pages received. The
 * remaining methods patch single items in place or open the group screens.
 */
package com.zero.xbzx.module.home.view

import android.text.TextUtils
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.zero.hyzx.student.R
import com.zero.xbzx.App
import com.zero.xbzx.api.activity.mode.RecommendInfo
import com.zero.xbzx.api.activity.mode.StudyGroup
import com.zero.xbzx.api.activity.mode.StudyGroupMore
import com.zero.xbzx.api.task.Topic
import com.zero.xbzx.common.event.BusEvent
import com.zero.xbzx.common.event.EventBus
import com.zero.xbzx.common.db.GreenDaoManager
import com.zero.xbzx.common.mvp.base.BasePresenter
import com.zero.xbzx.common.utils.DensityUtils
import com.zero.xbzx.util.IntentUtils
import com.zero.xbzx.ext.startActivity
import com.zero.xbzx.greendao.gen.DaoSession
import com.zero.xbzx.module.home.adapter.TogetherStudyAdapter
import com.zero.xbzx.module.home.presenter.StudentGroupInfoActivity
import com.zero.xbzx.module.home.presenter.TogetherStudyFragment
import com.zero.xbzx.module.home.presenter2.ActivityDataHolder
import com.zero.xbzx.module.studygroup.presenter.StudentGroupChatActivity
import com.zero.xbzx.widget.IEmptyRecyclerView
import com.zero.xbzx.widget.RecycleViewDivider

class TogetherStudyFragmentPresenter : BasePresenter<TogetherStudyFragment>() {

    lateinit var adapter: TogetherStudyAdapter
    /**
     * Incremented once per non-empty study group page, in both bindData and appendData; never
     * reset here.
     */
    var page = 1

    // Topics and recommendations; after every third topic one recommendation is taken out and inserted.
    private fun buildItemList(d: ActivityDataHolder): MutableList<Any> {
        val arrayList: MutableList<Any> = ArrayList<Any>()
        // Only recommendations returns early; both empty falls to the loop and yields an empty
        // list.
        if (d.topics.isNullOrEmpty() && !d.recommendList.isNullOrEmpty()) {
            arrayList.addAll(d.recommendList!!)
            return arrayList
        } else if (!d.topics.isNullOrEmpty() && d.recommendList.isNullOrEmpty()) {
            arrayList.addAll(d.topics!!)
        } else {
            // Example: topics T0..T4 and recommendations R0..R2 give T0, T1, R0, T2, T3, T4, R1,
            // R2, since index 2 is the only one where index + 1 is a multiple of 3.
            for ((index, topic) in d.topics.orEmpty().withIndex()) {
                if ((index + 1) % 3 == 0 && !d.recommendList.isNullOrEmpty()) {
                    // Removes from the holder's own list, so the tail append below only sees the
                    // recommendations left over.
                    arrayList.add((d.recommendList as MutableList<RecommendInfo>).removeAt(0))
                }
                arrayList.add(topic)
            }
        }
        if (!d.recommendList.isNullOrEmpty()) {
            arrayList.addAll(d.recommendList!!)
        }
        return arrayList
    }

    fun initView(onRefresh: (() -> Unit)?, onLoadMore: (() -> Unit)?) {
        // Returns before any view lookup when the hosting activity is no longer valid, leaving the
        // adapter uninitialised.
        if (IntentUtils.isActivityInvalid(fragment)) return
        fragment.requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.apply {
            setOnLoadMoreListener(LoadMoreListener(onLoadMore))
            setOnRefreshListener(RefreshListener(onRefresh))
        }
        fragment.requireView().findViewById<IEmptyRecyclerView>(R.id.recyclerView).apply {
            getRecycler().setHasFixedSize(true)
            setLayoutManager(StaggeredGridLayoutManager(2, RecyclerView.VERTICAL))
            addDivider(RecycleViewDivider(
                3,
                ContextCompat.getColor(App.instance().context, R.color.home_activity_color_or_f2f2f7),
                DensityUtils.dp2px(12f),
                0,
                0
            ).apply {
                setIncludeEdge(true)
                setDrawLastItem(true)
            })
            // The lateinit adapter is only assigned here, so calling any other method before
            // initView throws.
            this@TogetherStudyFragmentPresenter.adapter = TogetherStudyAdapter(App.instance().context)
            setAdapter(this@TogetherStudyFragmentPresenter.adapter)
        }
        // Starting the refresh animation fires RefreshListener, which runs the onRefresh callback.
        fragment.requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.autoRefresh()
    }

    fun bindData(data: ActivityDataHolder) {
        val arrayList = buildItemList(data)
        // Study groups follow topics and recommendations; an empty group list leaves page
        // unchanged and disables load-more.
        if (!data.studyGroups.isNullOrEmpty()) {
            arrayList.addAll(data.studyGroups.orEmpty())
            page++
        }
        fragment.requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setNoMoreData(data.studyGroups.isNullOrEmpty())
        // A delay of 0 ends the refresh indicator immediately.
        fragment.requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(0)
        adapter.setDataList(arrayList)
    }

    // Replaces the leading topic and recommendation items, keeping the study groups after them.
    fun refreshTop(data: ActivityDataHolder, isRefresh: Boolean) {
        // Runs only outside a full refresh and only when the adapter already holds items.
        if (!isRefresh && !adapter.dataList.isNullOrEmpty()) {
            val iterator = adapter.dataList.iterator()
            while (iterator.hasNext()) {
                val item = iterator.next()
                // Scanning stops at the first study group, so topics or recommendations after it
                // stay, and other item types before it are kept.
                if (item is StudyGroup) break
                // Removes through the iterator directly from the adapter's list.
                if (item is Topic || item is RecommendInfo) iterator.remove()
            }
            val all = buildItemList(data)
            // The new leading items come first, followed by whatever survived the removal.
            all.addAll(adapter.dataList)
            adapter.setDataList(all)
        }
    }

    fun appendData(list: List<Any>?) {
        // Load-more is stopped before the empty check, so the spinner ends even when nothing
        // arrives.
        fragment.requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setNoMoreData(list.isNullOrEmpty())
        fragment.requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
        if (list.isNullOrEmpty()) return
        val oldItemCount = adapter.itemCount
        page++
        adapter.addDataList(list)
        // Rebinds the two items that ended the list before the append; with 10 old items,
        // positions 9 and 8 are notified.
        if (oldItemCount > 2) {
            adapter.notifyItemChanged(oldItemCount - 1, "")
            adapter.notifyItemChanged(oldItemCount - 2, "")
        }
    }

    fun updateGroup(studyGroup: StudyGroup) {
        // Linear scan; only the first group with a matching studyId is replaced, and no match
        // changes nothing.
        for (i in 0 until adapter.itemCount) {
            val item = adapter.getData(i)
            if (item is StudyGroup && TextUtils.equals(item.studyId, studyGroup.studyId)) {
                adapter.dataList[i] = studyGroup
                adapter.notifyItemChanged(i, "")
                break
            }
        }
    }

    fun updateTopic(topic: Topic) {
        for (i in 0 until adapter.itemCount) {
            val item = adapter.getData(i)
            // TextUtils.equals treats two null ids as equal.
            if (item is Topic && TextUtils.equals(topic.id, item.id)) {
                adapter.dataList[i] = topic
                adapter.notifyItemChanged(i, "")
                break
            }
        }
    }

    fun openGroup(item: StudyGroupMore?) {
        if (IntentUtils.isValid(item)) {
            // Members open the chat screen; others open the info screen with joinOrQuit set.
            if (item!!.isJoin) {
                fragment.startActivity<StudentGroupChatActivity>(
                    "is_student_guide" to false,
                    StudentGroupChatActivity.EXTRA_STUDY_GROUP to item.studyGroup,
                    StudentGroupChatActivity.EXTRA_FLAG to false
                )
            } else {
                fragment.startActivity<StudentGroupInfoActivity>(
                    "studyId" to item.studyGroup.studyId,
                    "joinOrQuit" to true,
                    "is_student_guide" to false
                )
            }
        }
    }

    fun joinGroup(studyGroup: StudyGroup?) {
        if (IntentUtils.isValid(studyGroup)) {
            // The group is mutated in place before being stored, so the caller's object also shows
            // it as joined.
            studyGroup!!.isJoin = true
            studyGroup.updateTime = System.currentTimeMillis()

            val greenDao = GreenDaoManager.getInstance()
            val daoSession: DaoSession = greenDao.daoSession
            val studyGroupDao = daoSession.studyGroupDao
            // insertOrReplace overwrites any stored row with the same key.
            studyGroupDao.insertOrReplace(studyGroup)
            // The database write happens before both events are posted and before the chat screen
            // opens.
            EventBus.getInstance().post(
                BusEvent(
                    "inform_group_update"
                )
            )
            EventBus.getInstance().post(
                BusEvent(
                    "student_study_group_item",
                    studyGroup
                )
            )
            fragment.startActivity<StudentGroupChatActivity>(
                StudentGroupChatActivity.EXTRA_STUDY_GROUP to studyGroup,
                "is_join_group" to true
            )
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.home_fragment_together_study
    }

    private class LoadMoreListener(private val callback: (() -> Unit)?) : OnLoadMoreListener {
        override fun onLoadMore(it: RefreshLayout) {
            // A null callback makes the pull gesture do nothing.
            callback?.invoke()
        }
    }

    private class RefreshListener(private val callback: (() -> Unit)?) : OnRefreshListener {
        override fun onRefresh(it: RefreshLayout) {
            callback?.invoke()
        }
    }

}
