/*
 * Adapts a no-argument callback to SmartRefreshLayout's load-more listener; each load-more calls
 * it and ignores the layout argument.
 */
package com.zero.xbzx.module.studygroup.view

import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener

internal class TalentHallLoadMoreListener(
    private val onLoadMore: () -> Unit,
) : OnLoadMoreListener {
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        onLoadMore.invoke()
    }
}
