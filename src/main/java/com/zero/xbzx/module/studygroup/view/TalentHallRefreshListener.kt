package com.zero.xbzx.module.studygroup.view

import com.scwang.smartrefresh.layout.a.j_2
import com.scwang.smartrefresh.layout.c.d_2

/**
 * The refreshLayout argument is not used.
 */
internal class TalentHallRefreshListener(
    private val onRefresh: () -> Unit,
) : d_2 {
    override fun d(refreshLayout: j_2) {
        onRefresh.invoke()
    }
}
