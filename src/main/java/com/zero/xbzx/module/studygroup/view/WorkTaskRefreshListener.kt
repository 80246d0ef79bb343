package com.zero.xbzx.module.studygroup.view

import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

/**
 * Adapts the optional refresh callback to OnRefreshListener. The RefreshLayout argument is ignored.
 */
internal class WorkTaskRefreshListener(
    private val onRefresh: (() -> Unit)?,
) : OnRefreshListener {

    override fun onRefresh(it: RefreshLayout) {
        onRefresh?.invoke()
    }
}
