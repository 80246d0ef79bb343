// Stand-in for pager2banner com.to.aboomy.pager2banner.Banner: a ViewPager2 that pages its adapter, turns pages by itself and drives an Indicator.
package com.to.aboomy.pager2banner

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.CompositePageTransformer
import androidx.viewpager2.widget.MarginPageTransformer
import androidx.viewpager2.widget.ViewPager2

/**
 * Auto-turning moves to the next page every autoTurningTime ms while attached and not touched,
 * and wraps from the last page back to the first.
 */
open class Banner @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    private val viewPager = ViewPager2(context)
    private val transformer = CompositePageTransformer()
    private var marginTransformer: MarginPageTransformer? = null
    private var adapter: RecyclerView.Adapter<*>? = null
    private var indicator: Indicator? = null
    private var autoPlay = true
    private var autoTurningTime = 2500L
    private var attached = false

    private val turnTask = object : Runnable {
        override fun run() {
            val count = realCount()
            if (!isAutoPlay() || count < 2) return
            val next = viewPager.currentItem + 1
            // Here the last page jumps straight back to page 0 without sliding, because the pager
            // holds the given adapter directly; the pager2banner Banner wraps its adapter with
            // extra side pages so that the turn from the last page to the first also slides.
            if (next >= count) viewPager.setCurrentItem(0, false) else viewPager.currentItem = next
            postDelayed(this, autoTurningTime)
        }
    }

    private val dataObserver = object : RecyclerView.AdapterDataObserver() {
        override fun onChanged() = onDataChanged()
        override fun onItemRangeChanged(positionStart: Int, itemCount: Int) = onDataChanged()
        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) = onDataChanged()
        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) = onDataChanged()
        override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) = onDataChanged()
    }

    init {
        viewPager.setPageTransformer(transformer)
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                indicator?.onPageSelected(position)
            }
        })
        addView(viewPager, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun setAdapter(adapter: RecyclerView.Adapter<*>?) {
        this.adapter?.unregisterAdapterDataObserver(dataObserver)
        this.adapter = adapter
        adapter?.registerAdapterDataObserver(dataObserver)
        viewPager.adapter = adapter
        onDataChanged()
    }

    fun getAdapter(): RecyclerView.Adapter<*>? = adapter

    /** The page shown now, 0 when there is none. */
    val currentPager: Int
        get() = Math.max(viewPager.currentItem, 0)

    fun setIndicator(indicator: Indicator?): Banner {
        this.indicator?.let { removeView(it.getView()) }
        this.indicator = indicator
        if (indicator != null) {
            (indicator.getView().parent as? ViewGroup)?.removeView(indicator.getView())
            addView(indicator.getView(), indicator.getParams())
            indicator.initIndicatorCount(realCount(), currentPager)
        }
        return this
    }

    fun setAutoTurningTime(autoTurningTime: Long): Banner {
        this.autoTurningTime = autoTurningTime
        return this
    }

    fun setAutoPlay(autoPlay: Boolean): Banner {
        this.autoPlay = autoPlay
        if (autoPlay) startTurning() else stopTurning()
        return this
    }

    fun isAutoPlay(): Boolean = autoPlay && realCount() > 1

    /**
     * multiWidth: how far the neighbouring pages show at each side (px); pageMargin: the gap
     * between pages (px).
     */
    fun setPageMargin(multiWidth: Int, pageMargin: Int): Banner {
        marginTransformer?.let { transformer.removeTransformer(it) }
        marginTransformer = MarginPageTransformer(pageMargin).also { transformer.addTransformer(it) }
        val recycler = viewPager.getChildAt(0) as? RecyclerView
        if (recycler != null) {
            recycler.setPadding(multiWidth + pageMargin, recycler.paddingTop, multiWidth + pageMargin, recycler.paddingBottom)
            recycler.clipToPadding = false
        }
        return this
    }

    /** (Re)starts auto-turning from now, if it is on and there are at least two pages. */
    fun startTurning() {
        stopTurning()
        if (attached && isAutoPlay()) postDelayed(turnTask, autoTurningTime)
    }

    fun stopTurning() {
        removeCallbacks(turnTask)
    }

    private fun realCount(): Int = adapter?.itemCount ?: 0

    private fun onDataChanged() {
        val count = realCount()
        if (count > 0 && viewPager.currentItem >= count) viewPager.setCurrentItem(0, false)
        indicator?.initIndicatorCount(count, if (count > 0) currentPager else 0)
        startTurning()
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (isAutoPlay() && viewPager.isUserInputEnabled) {
            when (ev.actionMasked) {
                MotionEvent.ACTION_DOWN -> stopTurning()
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_OUTSIDE -> startTurning()
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        attached = true
        startTurning()
    }

    override fun onDetachedFromWindow() {
        attached = false
        stopTurning()
        super.onDetachedFromWindow()
    }
}
