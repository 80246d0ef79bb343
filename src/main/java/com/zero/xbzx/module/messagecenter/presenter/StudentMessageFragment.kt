/*
 * Groups come from the local GreenDao table, not the network: joined rows, newest update first,
 * feed a RecyclerView adapter. The empty hint shows only when that query returns nothing. A bus
 * listener for "inform_group_update" reruns the same query on each update. It is registered when
 * the view is created and unregistered when the view is destroyed, so reloads only happen while a
 * view exists. The question-group list is a child fragment, added once into askGroupLayout.
 */
package com.zero.xbzx.module.messagecenter.presenter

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
import com.zero.xbzx.api.activity.mode.StudyGroup
import com.zero.xbzx.common.adapter.BaseAdapter
import com.zero.xbzx.common.db.GreenDaoManager
import com.zero.xbzx.common.event.BusEvent
import com.zero.xbzx.common.event.EventBus
import com.zero.xbzx.common.event.EventListener
import com.zero.xbzx.greendao.gen.StudyGroupDao
import com.zero.xbzx.module.home.presenter.StudyAskItemFragment
import com.zero.xbzx.module.studygroup.presenter.StudentGroupChatActivity

/**
 * The Together tab's 消息 page: the study groups the student joined, latest first (a tap opens the group chat),
 * and below them the student's question groups ([StudyAskItemFragment]).
 */
class StudentMessageFragment : Fragment() {
    private var adapter: GroupAdapter? = null

    private val groupUpdateListener = object : EventListener {
        override fun getEventName(): String = "inform_group_update"

        // The event's content is ignored; any update reloads the whole list from the database.
        override fun onEvent(event: BusEvent) {
            loadGroups()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_student_message, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
        adapter = GroupAdapter()
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
        view.findViewById<TextView>(R.id.emptyHint1Tv).text = "还没有加入学习小组"
        // This registration is paired with unregister in onDestroyView, so each created view has
        // exactly one registration.
        EventBus.getInstance().register(groupUpdateListener)
        loadGroups()
        // The child fragment manager restores its fragments after recreation. Adding without this
        // check would put a second StudyAskItemFragment in the same container.
        if (childFragmentManager.findFragmentById(R.id.askGroupLayout) == null) {
            childFragmentManager.beginTransaction().add(R.id.askGroupLayout, StudyAskItemFragment()).commit()
        }
    }

    override fun onDestroyView() {
        EventBus.getInstance().unregister(groupUpdateListener)
        super.onDestroyView()
    }

    private fun loadGroups() {
        // Only rows with IsJoin true are listed. Other groups stay in the table but are not shown.
        val groups = GreenDaoManager.getInstance().daoSession.studyGroupDao.queryBuilder()
            .where(StudyGroupDao.Properties.IsJoin.eq(true))
            .orderDesc(StudyGroupDao.Properties.UpdateTime)
            .list()
        adapter?.setDataList(groups)
        // The hint follows each query result: 0 rows shows it, 3 rows hides it.
        view?.findViewById<TextView>(R.id.emptyHint1Tv)?.visibility = if (groups.isEmpty()) View.VISIBLE else View.GONE
    }

    /**
     * It is inner so it can call requireContext() when built and use the fragment's startActivity.
     * Building it before the fragment is attached would throw.
     */
    private inner class GroupAdapter : BaseAdapter<StudyGroup, GroupAdapter.Holder>(requireContext()) {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
            Holder(layoutInflater.inflate(R.layout.item_student_group, parent, false))

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val group = getData(position)
            holder.itemView.findViewById<TextView>(R.id.nameTv).text = group.groupName
            // The latest-message line shows the group's description field.
            holder.itemView.findViewById<TextView>(R.id.tv_latest_message).text = group.description
            // The listener is set again on every bind, so a recycled row opens the group it now
            // shows. The group travels as the EXTRA_STUDY_GROUP extra.
            holder.itemView.setOnClickListener {
                val intent = Intent(context, StudentGroupChatActivity::class.java)
                intent.putExtra(StudentGroupChatActivity.EXTRA_STUDY_GROUP, group)
                startActivity(intent)
            }
        }

        inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView)
    }
}
