package com.zero.xbzx.module.studygroup.view

import com.scwang.smartrefresh.layout.api.RefreshLayout as j_2
import com.scwang.smartrefresh.layout.listener.OnRefreshListener as d_2

/**
 * The refreshLayout argument is not used.
 */
internal class TalentHallRefreshListener(
    private val onRefresh: () -> Unit,
) : d_2 {
    override fun onRefresh(refreshLayout: j_2) {
        onRefresh.invoke()
    }
}
