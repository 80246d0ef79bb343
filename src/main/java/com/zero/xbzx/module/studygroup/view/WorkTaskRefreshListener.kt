package com.zero.xbzx.module.studygroup.view

import com.scwang.smartrefresh.layout.api.RefreshLayout as j_2
import com.scwang.smartrefresh.layout.listener.OnRefreshListener as d_2

/**
 * Adapts the optional refresh callback to d_2. The j_2 argument is ignored.
 */
internal class WorkTaskRefreshListener(
    private val onRefresh: (() -> Unit)?,
) : d_2 {

    override fun onRefresh(it: j_2) {
        onRefresh?.invoke()
    }
}
