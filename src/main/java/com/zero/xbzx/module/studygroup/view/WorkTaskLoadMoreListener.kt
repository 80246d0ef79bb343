package com.zero.xbzx.module.studygroup.view

import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener

/**
 * Adapts the optional load-more callback to OnLoadMoreListener. The RefreshLayout argument is ignored.
 */
internal class WorkTaskLoadMoreListener(
    private val onLoadMore: (() -> Unit)?,
) : OnLoadMoreListener {

    override fun onLoadMore(it: RefreshLayout) {
        onLoadMore?.invoke()
    }
}
