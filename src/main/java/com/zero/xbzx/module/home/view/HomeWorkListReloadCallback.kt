/*
 * Turns a reload click into HomeWorkListView.reload, which starts an automatic refresh.
 */
package com.zero.xbzx.module.home.view

/**
 * 函数名称：HomeWorkListReloadCallback
 * 功能描述：重新加载
 *
 */
class HomeWorkListReloadCallback(
        private val view: HomeWorkListView
) : Function0<Unit> {

    override fun invoke() {
        view.reload()
    }
}
