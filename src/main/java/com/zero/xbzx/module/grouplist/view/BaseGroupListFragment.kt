package com.zero.xbzx.module.grouplist.view

import android.widget.EditText
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.zero.hyzx.student.R
import com.zero.xbzx.api.chat.model.entities.AoGroup
import com.zero.xbzx.common.adapter.BaseAdapter
import com.zero.xbzx.common.mvp.base.BaseMvpView
import com.zero.xbzx.ext.ViewUtils

/**
 * View of a group search screen: the search box (et_search), and the groups found in the list that the
 * subclass's [createAdapter] shows, paged by pulling up.
 */
abstract class BaseGroupListFragment : BaseMvpView() {
    private lateinit var refreshLayout: SmartRefreshLayout

    override fun getLayoutId() = R.layout.fragment_group_search

    abstract fun createAdapter(): BaseAdapter<AoGroup, out RecyclerView.ViewHolder>

    /** Wires the list; [onSearch] gets the text whenever it changes, [onLoadMore] asks for the next page. */
    fun setupList(onSearch: (String) -> Unit, onLoadMore: () -> Unit) {
        get<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = createAdapter()
        }
        refreshLayout = get(R.id.refresh_layout)
        refreshLayout.setOnLoadMoreListener { _: RefreshLayout -> onLoadMore() }
        ViewUtils.addTextChangedListener(get<EditText>(R.id.et_search)) { text, _, _, _ -> onSearch(text?.toString()?.trim() ?: "") }
    }

    /** Shows a first page (replacing the list) or appends a next page. */
    fun showGroups(groups: List<AoGroup>, isFirst: Boolean) {
        val adapter = createAdapter()
        if (isFirst) adapter.setDataList(groups) else adapter.addDataList(groups)
        refreshLayout.finishLoadMore()
        refreshLayout.setNoMoreData(groups.isEmpty())
    }
}
