/*
 * Passes the refresh layout's pull-to-refresh event to an optional lambda. A null lambda makes the
 * event do nothing.
 */
package com.zero.xbzx.module.home.view

import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

/**
 * 函数名称：CoursePlayRefreshCallback
 * 功能描述：刷新回调
 *
 */
class CoursePlayRefreshCallback(
        private val onRefresh: (() -> Unit)?
) : OnRefreshListener {

    override fun onRefresh(refreshLayout: RefreshLayout) {
        onRefresh?.invoke()
    }
}
