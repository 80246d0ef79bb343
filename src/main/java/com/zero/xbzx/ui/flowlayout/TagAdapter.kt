package com.zero.xbzx.ui.flowlayout

import android.view.View

/** The tags of a [TagFlowLayout]: one view per item, rebuilt on [notifyDataChanged]; a tap calls [onSelected]. */
abstract class TagAdapter<T>(private val data: List<T>) {
    internal var onDataChanged: (() -> Unit)? = null

    val count: Int
        get() = data.size

    fun getItem(position: Int): T = data[position]

    abstract fun getView(parent: FlowLayout, position: Int, t: T): View

    /** A tag was tapped. */
    open fun onSelected(position: Int, view: View) {}

    fun notifyDataChanged() {
        onDataChanged?.invoke()
    }
}
