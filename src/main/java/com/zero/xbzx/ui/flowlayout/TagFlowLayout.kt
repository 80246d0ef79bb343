package com.zero.xbzx.ui.flowlayout

import android.content.Context
import android.util.AttributeSet

/** A [FlowLayout] filled from a [TagAdapter]; tapping a tag reports it to the adapter while the layout is enabled. */
class TagFlowLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FlowLayout(context, attrs) {
    private var adapter: TagAdapter<*>? = null

    fun setAdapter(adapter: TagAdapter<*>) {
        this.adapter?.onDataChanged = null
        this.adapter = adapter
        adapter.onDataChanged = { rebuild() }
        rebuild()
    }

    private fun rebuild() {
        val tagAdapter = adapter ?: return
        removeAllViews()
        for (position in 0 until tagAdapter.count) {
            val view = bind(tagAdapter, position)
            view.setOnClickListener { if (isEnabled) tagAdapter.onSelected(position, it) }
            addView(view)
        }
    }

    private fun <T> bind(adapter: TagAdapter<T>, position: Int) = adapter.getView(this, position, adapter.getItem(position))
}
