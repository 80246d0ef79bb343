package com.zero.xbzx.module.studygroup.view

import com.scwang.smartrefresh.layout.api.RefreshLayout as j_2
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener as b

/**
 * Adapts the optional load-more callback to b. The j_2 argument is ignored.
 */
internal class WorkTaskLoadMoreListener(
    private val onLoadMore: (() -> Unit)?,
) : b {

    override fun onLoadMore(it: j_2) {
        onLoadMore?.invoke()
    }
}
