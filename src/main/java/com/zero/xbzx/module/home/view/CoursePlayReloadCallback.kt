/*
 * Wraps the optional refresh lambda as a plain function for the reload click. A null lambda does
 * nothing.
 */
package com.zero.xbzx.module.home.view

/**
 * 函数名称：CoursePlayReloadCallback
 * 功能描述：重新加载回调
 *
 */
class CoursePlayReloadCallback(
        private val onRefresh: (() -> Unit)?
) : Function0<Unit> {

    override fun invoke() {
        onRefresh?.invoke()
    }
}
