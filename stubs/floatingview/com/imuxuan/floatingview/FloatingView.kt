// Stand-in for imuxuan EnFloatingView com.imuxuan.floatingview.FloatingView: the one floating view, placed in the current Activity's content frame.
package com.imuxuan.floatingview

import android.app.Activity
import android.view.ViewGroup
import android.widget.FrameLayout
import java.lang.ref.WeakReference

/**
 * Holds a single FloatingMagnetView. attach(activity) moves it into that Activity's content frame,
 * detach(activity) takes it out again, remove() drops it.
 */
class FloatingView private constructor() {

    companion object {
        private val instance = FloatingView()

        @JvmStatic
        fun get(): FloatingView = instance
    }

    private var view: FloatingMagnetView? = null
    private var container: WeakReference<FrameLayout>? = null
    private var params: ViewGroup.LayoutParams? = null
    private var listener: MagnetViewListener? = null

    fun customView(viewGroup: FloatingMagnetView?): FloatingView {
        view = viewGroup
        viewGroup?.let { v ->
            params?.let { v.layoutParams = it }
            v.setMagnetViewListener(listener)
        }
        return this
    }

    fun layoutParams(params: ViewGroup.LayoutParams): FloatingView {
        this.params = params
        view?.layoutParams = params
        return this
    }

    fun listener(magnetViewListener: MagnetViewListener?): FloatingView {
        listener = magnetViewListener
        view?.setMagnetViewListener(magnetViewListener)
        return this
    }

    /** Puts the floating view (a plain FloatingMagnetView when none was given) into the attached container. */
    fun add(): FloatingView {
        synchronized(this) {
            // When no view was set and no container is attached, this stub makes no view at all;
            // the library's add() instead builds its own floating view with a default icon.
            val v = view ?: container?.get()?.let { c ->
                FloatingMagnetView(c.context.applicationContext).also { customView(it) }
            } ?: return this
            container?.get()?.let { addTo(it, v) }
        }
        return this
    }

    fun remove(): FloatingView {
        // This stub removes the view at once on the calling thread, while the library posts the
        // removal to the main thread.
        val v = view ?: return this
        (v.parent as? ViewGroup)?.removeView(v)
        v.onRemove()
        view = null
        return this
    }

    fun attach(activity: Activity): FloatingView = attach(activityRoot(activity))

    fun attach(container: FrameLayout?): FloatingView {
        this.container = container?.let { WeakReference(it) }
        val v = view
        if (container != null && v != null) addTo(container, v)
        return this
    }

    fun detach(activity: Activity): FloatingView = detach(activityRoot(activity))

    fun detach(container: FrameLayout?): FloatingView {
        val v = view
        if (container != null && v != null && v.parent === container) container.removeView(v)
        if (this.container?.get() === container) this.container = null
        return this
    }

    private fun addTo(container: FrameLayout, v: FloatingMagnetView) {
        if (v.parent === container) return
        (v.parent as? ViewGroup)?.removeView(v)
        if (params != null) container.addView(v, params) else container.addView(v)
    }

    private fun activityRoot(activity: Activity): FrameLayout? =
        activity.window?.decorView?.findViewById(android.R.id.content)
}
