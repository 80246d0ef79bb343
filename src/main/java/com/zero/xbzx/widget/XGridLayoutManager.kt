package com.zero.xbzx.widget

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/** A GridLayoutManager that drops a layout pass hit by RecyclerView's "Inconsistency detected" IndexOutOfBoundsException. */
class XGridLayoutManager(context: Context, spanCount: Int) : GridLayoutManager(context, spanCount) {
    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        try {
            super.onLayoutChildren(recycler, state)
        } catch (e: IndexOutOfBoundsException) {
            // dropped; the adapter's notify triggers another layout
        }
    }

    override fun supportsPredictiveItemAnimations(): Boolean = false
}
