/*
 * Passes the homework list's load-more event to an optional lambda. A null lambda makes the event
 * do nothing.
 */
package com.zero.xbzx.module.home.view

import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener

/**
 * 函数名称：HomeWorkListLoadMoreCallback
 * 功能描述：加载更多
 *
 */
class HomeWorkListLoadMoreCallback(
        private val onLoadMore: (() -> Unit)?
) : OnLoadMoreListener {

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        onLoadMore?.invoke()
    }
}
