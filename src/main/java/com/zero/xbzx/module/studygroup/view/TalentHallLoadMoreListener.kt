package com.zero.xbzx.module.studygroup.view

import com.scwang.smartrefresh.layout.api.RefreshLayout as j_2
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener as b

/**
 * The refreshLayout argument is not used.
 */
internal class TalentHallLoadMoreListener(
    private val onLoadMore: () -> Unit,
) : b {
    override fun onLoadMore(refreshLayout: j_2) {
        onLoadMore.invoke()
    }
}
