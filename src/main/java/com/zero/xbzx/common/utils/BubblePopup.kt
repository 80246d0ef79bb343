package com.zero.xbzx.common.utils

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

/** A bubble (a layout in a PopupWindow) shown at a position in a window; built with [PopupBuilder]. */
class BubblePopup private constructor(@JvmField val mPopupWindow: PopupWindow) {

    /** Shows the bubble in [parent]'s window at ([x], [y]) relative to [gravity]. */
    fun showAtLocation(parent: View, gravity: Int, x: Int, y: Int) {
        if (parent.windowToken != null) mPopupWindow.showAtLocation(parent, gravity, x, y)
    }

    fun dismiss() {
        mPopupWindow.dismiss()
    }

    class PopupBuilder(private val context: Context) {
        private var layoutId = 0
        private var animationStyle = -1
        private var width = ViewGroup.LayoutParams.WRAP_CONTENT
        private var height = ViewGroup.LayoutParams.WRAP_CONTENT

        fun setView(layoutId: Int) = apply { this.layoutId = layoutId }

        fun setAnimationStyle(style: Int) = apply { animationStyle = style }

        fun setWidth(width: Int) = apply { this.width = width }

        fun setHeight(height: Int) = apply { this.height = height }

        /** Inflates the layout into a PopupWindow that closes on an outside tap. */
        fun create(): BubblePopup {
            val content = LayoutInflater.from(context).inflate(layoutId, null)
            val window = PopupWindow(content, width, height)
            window.isOutsideTouchable = true
            if (animationStyle != -1) window.animationStyle = animationStyle
            return BubblePopup(window)
        }
    }
}
