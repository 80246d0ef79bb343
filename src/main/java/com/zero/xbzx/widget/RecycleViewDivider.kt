/*
 * Reserves gaps between RecyclerView items in getItemOffsets and paints them in onDraw.
 * getItemOffsets picks the sides from the orientation, the item's adapter position and the two
 * flags. onDraw fills the area between each child's edges and its decorated bounds, which is
 * exactly the reserved gap. The flags are read on every layout pass, so changing them affects only
 * layouts that run afterwards.
 */
package com.zero.xbzx.widget

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Space of [size] px between RecyclerView items, filled with [color] when it is not 0.
 * [orientation]: 0 a vertical list (space below items), 1 a horizontal list (space right of items),
 * 2 a grid (space right of and below cells). The drawn line is inset by [marginStart] / [marginEnd].
 * The last item gets no space unless [setDrawLastItem]; [setIncludeEdge] also spaces the outer edges.
 */
class RecycleViewDivider(
    private val orientation: Int,
    private val color: Int,
    private val size: Int,
    private val marginStart: Int,
    private val marginEnd: Int
) : RecyclerView.ItemDecoration() {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = this@RecycleViewDivider.color }
    private var drawLastItem = false
    private var includeEdge = false

    fun setDrawLastItem(draw: Boolean) {
        drawLastItem = draw
    }

    fun setIncludeEdge(include: Boolean) {
        includeEdge = include
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // A view being removed has no adapter position and gets no offsets.
        if (position == RecyclerView.NO_POSITION) return
        val count = parent.adapter?.itemCount ?: 0
        // With no adapter the count is 0, so no position counts as last.
        val last = position == count - 1
        when (orientation) {
            0 -> {
                if (includeEdge && position == 0) outRect.top = size
                // In a 3-item list with neither flag, items 0 and 1 get size px below them and
                // item 2 gets none.
                if (!last || drawLastItem || includeEdge) outRect.bottom = size
            }
            1 -> {
                if (includeEdge && position == 0) outRect.left = size
                if (!last || drawLastItem || includeEdge) outRect.right = size
            }
            else -> {
                // The column is the position modulo the span count, which matches the layout only
                // when each item takes one span; a non-grid layout manager counts as one column.
                val spanCount = (parent.layoutManager as? GridLayoutManager)?.spanCount ?: 1
                val column = position % spanCount
                if (includeEdge) {
                    // Edge mode splits each gap so every cell keeps the same width: with 3 spans
                    // and size 30, columns 0, 1 and 2 get left/right of 30/10, 20/20 and 10/30.
                    outRect.left = size - column * size / spanCount
                    outRect.right = (column + 1) * size / spanCount
                    if (position < spanCount) outRect.top = size
                    outRect.bottom = size
                } else {
                    // Without edges, 3 spans and size 30 give 0/20, 10/10 and 20/0, so the outer
                    // columns touch the parent; each row after the first gets size px on top.
                    outRect.left = column * size / spanCount
                    outRect.right = size - (column + 1) * size / spanCount
                    if (position >= spanCount) outRect.top = size
                }
            }
        }
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        // Colour 0 is fully transparent, so the gaps stay empty space; a size of 0 or less leaves
        // nothing to paint.
        if (color == 0 || size <= 0) return
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val rect = Rect()
            // The decorated bounds include the offsets and the child's margins, so the strip
            // between a child edge and these bounds is the gap.
            parent.getDecoratedBoundsWithMargins(child, rect)
            when (orientation) {
                // The margins shorten the line along its length; across it, the line runs from the
                // child's bottom to the decorated bottom.
                0 -> c.drawRect((child.left + marginStart).toFloat(), child.bottom.toFloat(),
                    (child.right - marginEnd).toFloat(), rect.bottom.toFloat(), paint)
                1 -> c.drawRect(child.right.toFloat(), (child.top + marginStart).toFloat(),
                    rect.right.toFloat(), (child.bottom - marginEnd).toFloat(), paint)
                else -> {
                    // In the grid all four strips around a cell are painted; the top and bottom
                    // strips span the full decorated width and so cover the corners.
                    c.drawRect(rect.left.toFloat(), rect.top.toFloat(), rect.right.toFloat(), child.top.toFloat(), paint)
                    c.drawRect(rect.left.toFloat(), child.bottom.toFloat(), rect.right.toFloat(), rect.bottom.toFloat(), paint)
                    c.drawRect(rect.left.toFloat(), child.top.toFloat(), child.left.toFloat(), child.bottom.toFloat(), paint)
                    c.drawRect(child.right.toFloat(), child.top.toFloat(), rect.right.toFloat(), child.bottom.toFloat(), paint)
                }
            }
        }
    }
}
