/*
 * Turns a plain title into a tab entry for the tab layout. Both icon getters return 0.
 */
package com.zero.xbzx.module.home.view

import com.flyco.tablayout.listener.CustomTabEntity

class TabTitleItem(private val title: String) : CustomTabEntity {
    override fun getTabTitle(): String = title

    override fun getTabSelectedIcon(): Int = 0

    override fun getTabUnselectedIcon(): Int = 0
}
