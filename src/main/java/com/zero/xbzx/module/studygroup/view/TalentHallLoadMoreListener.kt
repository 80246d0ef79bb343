package com.zero.xbzx.module.studygroup.view

import com.scwang.smartrefresh.layout.a.j_2
import com.scwang.smartrefresh.layout.c.b

/**
 * The refreshLayout argument is not used.
 */
internal class TalentHallLoadMoreListener(
    private val onLoadMore: () -> Unit,
) : b {
    override fun b(refreshLayout: j_2) {
        onLoadMore.invoke()
    }
}
