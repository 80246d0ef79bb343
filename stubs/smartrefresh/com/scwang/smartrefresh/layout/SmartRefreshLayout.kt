// Stand-in for SmartRefreshLayout 1.x com.scwang.smartrefresh.layout.SmartRefreshLayout: wraps its content and calls the refresh / load-more listeners.
package com.scwang.smartrefresh.layout

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.AbsListView
import android.widget.FrameLayout
import android.widget.ScrollView
import androidx.core.view.ScrollingView
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

/**
 * Pull down at the top of the content starts a refresh, pull up at its end (or scrolling to the
 * end of a scrolled list) starts a load-more. Each run calls its listener once and lasts until the
 * matching finish call. No header or footer is drawn; the content follows the finger while dragged.
 */
open class SmartRefreshLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), RefreshLayout {

    private val handler = Handler(Looper.getMainLooper())
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    /**
     * The pull threshold is fixed here at 60dp in both directions, while in the library it follows
     * the header or footer height times its trigger rate.
     */
    private val triggerDistance = 60f * resources.displayMetrics.density

    private var refreshListener: OnRefreshListener? = null
    private var loadMoreListener: OnLoadMoreListener? = null
    private var enableRefresh = true
    private var enableLoadMore = true
    private var noMoreData = false

    var isRefreshing = false
        private set
    var isLoading = false
        private set

    private var downY = 0f
    private var dragOffset = 0f
    private var dragging = false

    private val scrollWatcher = ViewTreeObserver.OnScrollChangedListener {
        val target = scrollTarget() ?: return@OnScrollChangedListener
        // A list that was scrolled down to its end loads the next page on its own.
        if (target.canScrollVertically(-1) && !target.canScrollVertically(1)) autoLoadMore()
    }

    override fun setOnRefreshListener(listener: OnRefreshListener?): RefreshLayout {
        refreshListener = listener
        return this
    }

    override fun setOnLoadMoreListener(listener: OnLoadMoreListener?): RefreshLayout {
        loadMoreListener = listener
        return this
    }

    override fun setEnableLoadMore(enabled: Boolean): RefreshLayout {
        enableLoadMore = enabled
        return this
    }

    override fun setNoMoreData(noMoreData: Boolean): RefreshLayout {
        // Here this is only a flag that blocks pull-up and automatic load-more, while the library
        // also passes it to its footer so the footer can show a no-more-data state.
        this.noMoreData = noMoreData
        return this
    }

    /** Starts a refresh (the listener runs on the main thread's next turn); false while busy. */
    override fun autoRefresh(): Boolean {
        if (isRefreshing || isLoading || !enableRefresh) return false
        isRefreshing = true
        // This stub only posts the listener call, while the library also animates its header into
        // view for an automatic refresh.
        handler.post { if (isRefreshing) refreshListener?.onRefresh(this) }
        return true
    }

    /** Starts a load-more; false while busy, disabled, or after setNoMoreData(true). */
    override fun autoLoadMore(): Boolean {
        if (isRefreshing || isLoading || !enableLoadMore || noMoreData || loadMoreListener == null) return false
        isLoading = true
        handler.post { if (isLoading) loadMoreListener?.onLoadMore(this) }
        return true
    }

    override fun finishRefresh(): RefreshLayout = finishRefresh(0)

    override fun finishRefresh(delayed: Int): RefreshLayout {
        runAfter(delayed) {
            isRefreshing = false
            settleContent()
        }
        return this
    }

    override fun finishLoadMore(): RefreshLayout = finishLoadMore(0)

    override fun finishLoadMore(delayed: Int): RefreshLayout {
        runAfter(delayed) {
            isLoading = false
            settleContent()
        }
        return this
    }

    override fun finishLoadMoreWithNoMoreData(): RefreshLayout {
        noMoreData = true
        return finishLoadMore(0)
    }

    private fun runAfter(delayed: Int, action: () -> Unit) {
        if (delayed <= 0 && Looper.myLooper() == Looper.getMainLooper()) action() else handler.postDelayed(action, delayed.toLong().coerceAtLeast(0))
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        viewTreeObserver.addOnScrollChangedListener(scrollWatcher)
    }

    override fun onDetachedFromWindow() {
        viewTreeObserver.removeOnScrollChangedListener(scrollWatcher)
        super.onDetachedFromWindow()
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downY = ev.y
                dragging = false
            }
            MotionEvent.ACTION_MOVE -> {
                val dy = ev.y - downY
                if (!isRefreshing && !isLoading && Math.abs(dy) > touchSlop) {
                    val target = scrollTarget() ?: content()
                    val pullDown = dy > 0 && enableRefresh && target?.canScrollVertically(-1) != true
                    val pullUp = dy < 0 && enableLoadMore && !noMoreData && target?.canScrollVertically(1) != true
                    if (pullDown || pullUp) {
                        dragging = true
                        downY = ev.y
                    }
                }
            }
        }
        return dragging || super.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!dragging) return super.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_MOVE -> {
                dragOffset = (event.y - downY) / 2
                content()?.translationY = dragOffset
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                dragging = false
                val offset = dragOffset
                settleContent()
                if (event.actionMasked == MotionEvent.ACTION_UP) {
                    if (offset >= triggerDistance) autoRefresh() else if (-offset >= triggerDistance) autoLoadMore()
                }
            }
        }
        return true
    }

    private fun settleContent() {
        dragOffset = 0f
        content()?.animate()?.translationY(0f)?.setDuration(150)?.start()
    }

    private fun content(): View? = if (childCount > 0) getChildAt(0) else null

    /** The first scrolling view inside the content (a RecyclerView inside a wrapper, for example). */
    private fun scrollTarget(): View? {
        val queue = ArrayDeque<View>()
        content()?.let { queue.add(it) }
        while (queue.isNotEmpty()) {
            val view = queue.removeFirst()
            if (view is ScrollingView || view is AbsListView || view is ScrollView) return view
            if (view is ViewGroup) for (i in 0 until view.childCount) queue.add(view.getChildAt(i))
        }
        return null
    }
}
