/*
 * Adapts a no-argument callback to SmartRefreshLayout's refresh listener; each refresh calls it
 * and ignores the layout argument.
 */
package com.zero.xbzx.module.studygroup.view

import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

internal class TalentHallRefreshListener(
    private val onRefresh: () -> Unit,
) : OnRefreshListener {
    override fun onRefresh(refreshLayout: RefreshLayout) {
        onRefresh.invoke()
    }
}
