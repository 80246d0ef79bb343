package com.zero.xbzx.module.studygroup.view

import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.zero.xbzx.common.adapter.BaseAdapter

/**
 * Shows one page of a paged list: the first page replaces [adapter]'s rows and ends the refresh, a later page is
 * appended and ends the load-more.
 */
internal fun <T> SmartRefreshLayout.showPage(adapter: BaseAdapter<T, *>, items: List<T>?, first: Boolean) {
    if (first) {
        adapter.setDataList(items)
        finishRefresh()
    } else {
        adapter.addDataList(items)
        finishLoadMore()
    }
}

/** A page failed to load: ends the refresh (first page) or the load-more. */
internal fun SmartRefreshLayout.finishPage(first: Boolean) {
    if (first) finishRefresh() else finishLoadMore()
}
