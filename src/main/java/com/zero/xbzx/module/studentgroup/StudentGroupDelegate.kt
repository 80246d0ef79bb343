/*
 * Group-list fragment that lazily builds a single StudentGroupListAdapter and keeps it. The
 * hosting activity reaches it through getGroupListAdapter, which returns null until createAdapter
 * has run.
 */
package com.zero.xbzx.module.studentgroup

import androidx.recyclerview.widget.RecyclerView

import com.zero.xbzx.api.chat.model.entities.AoGroup
import com.zero.xbzx.App
import com.zero.xbzx.common.adapter.BaseAdapter
import com.zero.xbzx.module.home.adapter.StudentGroupListAdapter
import com.zero.xbzx.module.grouplist.view.BaseGroupListFragment

class StudentGroupDelegate : BaseGroupListFragment() {

    private var groupListAdapter: StudentGroupListAdapter? = null

    /**
     * Repeated calls return the same instance, so the activity and the list share one adapter.
     */
    override fun createAdapter(): BaseAdapter<AoGroup, out RecyclerView.ViewHolder> {
        if (null == groupListAdapter) {
            groupListAdapter = StudentGroupListAdapter(App.instance().context)
        }
        return groupListAdapter!!
    }

    fun getGroupListAdapter(): StudentGroupListAdapter? {
        return groupListAdapter
    }
}
