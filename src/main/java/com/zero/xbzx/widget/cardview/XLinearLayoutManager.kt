package com.zero.xbzx.widget.cardview

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * A LinearLayoutManager that survives the "Inconsistency detected" IndexOutOfBoundsException RecyclerView throws
 * when an adapter's list changes under a running layout: that pass is dropped and the next one lays out.
 */
class XLinearLayoutManager(context: Context) : LinearLayoutManager(context) {
    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        try {
            super.onLayoutChildren(recycler, state)
        } catch (e: IndexOutOfBoundsException) {
            // dropped; the adapter's notify triggers another layout
        }
    }

    override fun supportsPredictiveItemAnimations(): Boolean = false
}
