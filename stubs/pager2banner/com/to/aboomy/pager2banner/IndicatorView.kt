// Stand-in for pager2banner com.to.aboomy.pager2banner.IndicatorView: a row of page dots drawn in code.
package com.to.aboomy.pager2banner

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout

/**
 * One dot per page: unselected dots are 2*radius high and 2*radius*ratio wide, the selected one
 * 2*selectedRadius high and 2*selectedRadius*selectedRatio wide; sizes are given in dp.
 */
open class IndicatorView @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr), Indicator {

    companion object {
        const val INDICATOR_CIRCLE = 0
        const val INDICATOR_CIRCLE_RECT = 1
        const val INDICATOR_BEZIER = 2
        const val INDICATOR_DASH = 3
        const val INDICATOR_BIG_CIRCLE = 4
    }

    private val density = resources.displayMetrics.density
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val rect = RectF()
    private var params: RelativeLayout.LayoutParams? = null

    private var pagerCount = 0
    private var currentPosition = 0
    private var style = INDICATOR_CIRCLE
    private var radius = 3.5f * density
    private var ratio = 1f
    private var selectedRadius = -1f
    private var selectedRatio = 1f
    private var spacing = 10f * density
    private var color = Color.parseColor("#88FFFFFF")
    private var selectedColor = Color.WHITE

    fun setIndicatorStyle(style: Int): IndicatorView = apply { this.style = style; requestLayout() }
    fun setIndicatorRadius(radiusDp: Float): IndicatorView = apply { radius = radiusDp * density; requestLayout() }
    fun setIndicatorRatio(ratio: Float): IndicatorView = apply { this.ratio = ratio; requestLayout() }
    fun setIndicatorSelectedRadius(radiusDp: Float): IndicatorView = apply { selectedRadius = radiusDp * density; requestLayout() }
    fun setIndicatorSelectedRatio(ratio: Float): IndicatorView = apply { selectedRatio = ratio; requestLayout() }
    fun setIndicatorSpacing(spacingDp: Float): IndicatorView = apply { spacing = spacingDp * density; requestLayout() }
    fun setIndicatorColor(color: Int): IndicatorView = apply { this.color = color; invalidate() }
    fun setIndicatorSelectorColor(color: Int): IndicatorView = apply { selectedColor = color; invalidate() }

    fun setParams(params: RelativeLayout.LayoutParams): IndicatorView = apply { this.params = params }

    /** Bottom-centre of the banner, 10dp up, unless set otherwise. */
    override fun getParams(): RelativeLayout.LayoutParams {
        return params ?: RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            addRule(RelativeLayout.CENTER_HORIZONTAL)
            bottomMargin = (10 * density).toInt()
        }.also { params = it }
    }

    override fun getView(): View = this

    override fun initIndicatorCount(pagerCount: Int, firstPosition: Int) {
        this.pagerCount = pagerCount
        currentPosition = firstPosition
        visibility = if (pagerCount > 1) VISIBLE else GONE
        requestLayout()
    }

    /**
     * Here the dot moves only when a page is selected; the pager2banner IndicatorView also follows
     * the swipe offset while a page is being dragged.
     */
    override fun onPageSelected(position: Int) {
        currentPosition = position
        invalidate()
    }

    private fun selRadius() = if (selectedRadius < 0) radius else selectedRadius
    /**
     * Every style other than INDICATOR_CIRCLE is drawn here as a rounded bar of the set ratio; the
     * library's bezier style instead stretches a curve between neighbouring dots during a swipe.
     */
    private fun dotWidth() = 2 * radius * (if (style == INDICATOR_CIRCLE) 1f else ratio)
    private fun selDotWidth() = 2 * selRadius() * (if (style == INDICATOR_CIRCLE) 1f else selectedRatio)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = if (pagerCount == 0) 0f else dotWidth() * (pagerCount - 1) + selDotWidth() + spacing * (pagerCount - 1)
        val height = 2 * Math.max(radius, selRadius())
        setMeasuredDimension(
            resolveSize((width + paddingLeft + paddingRight).toInt(), widthMeasureSpec),
            resolveSize((height + paddingTop + paddingBottom).toInt(), heightMeasureSpec)
        )
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val centerY = paddingTop + Math.max(radius, selRadius())
        var left = paddingLeft.toFloat()
        for (i in 0 until pagerCount) {
            val selected = i == currentPosition
            val r = if (selected) selRadius() else radius
            val w = if (selected) selDotWidth() else dotWidth()
            paint.color = if (selected) selectedColor else color
            rect.set(left, centerY - r, left + w, centerY + r)
            canvas.drawRoundRect(rect, r, r, paint)
            left += w + spacing
        }
    }
}
