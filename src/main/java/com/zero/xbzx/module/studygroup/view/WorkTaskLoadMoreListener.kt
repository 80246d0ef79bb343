package com.zero.xbzx.module.studygroup.view

import com.scwang.smartrefresh.layout.a.j_2
import com.scwang.smartrefresh.layout.c.b

/**
 * Adapts the optional load-more callback to b. The j_2 argument is ignored.
 */
internal class WorkTaskLoadMoreListener(
    private val onLoadMore: (() -> Unit)?,
) : b {

    override fun b(it: j_2) {
        onLoadMore?.invoke()
    }
}
