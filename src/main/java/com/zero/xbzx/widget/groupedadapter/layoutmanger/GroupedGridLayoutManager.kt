package com.zero.xbzx.widget.groupedadapter.layoutmanger

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/** A grid whose group headers (adapter view type [HEADER]) take the whole row. */
class GroupedGridLayoutManager(context: Context, spanCount: Int, adapter: RecyclerView.Adapter<*>) :
    GridLayoutManager(context, spanCount) {
    init {
        spanSizeLookup = object : SpanSizeLookup() {
            override fun getSpanSize(position: Int) =
                if (adapter.getItemViewType(position) == HEADER) spanCount else 1
        }
    }

    companion object {
        const val HEADER = 1
    }
}
