// Stand-in for imuxuan EnFloatingView com.imuxuan.floatingview.MagnetViewListener: taps on (and removal of) the floating view.
package com.imuxuan.floatingview

interface MagnetViewListener {
    /** Told when FloatingView.remove() takes the view away; most listeners only need onClick. */
    fun onRemove(magnetView: FloatingMagnetView) {}

    fun onClick(magnetView: FloatingMagnetView)
}
