/*
 * The constructor lays out three weighted rows of three TextViews, keeps the eight border cells in
 * ring order in [cells] and makes the centre cell [drawButton]. [current] is the lit ring index
 * that [light] and [startLottery] share: each animation step moves the light one cell on from it,
 * and a new run starts wherever the previous run stopped. Prize titles are read from the cache
 * once when the view is built and again on each [refreshItems] call, so the cache has to be filled
 * before that call.
 */
package com.zero.xbzx.module.activitycenter.lottoview

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.zero.xbzx.api.money.model.LotteryGoods
import com.zero.xbzx.common.utils.CacheUtils
import com.zero.xbzx.ui.chatview.Constants

/**
 * The lottery panel: a 3x3 grid with the 8 cached prizes (Constants.STUDENT_LOTTO_CONFIG) around a
 * centre draw button. [startLottery] runs the light round the ring three laps and stops it on the
 * given prize, then tells the [LottoCallBack] the position it stopped on.
 */
class LuckyMonkeyPanelView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    interface LottoCallBack {
        fun onStop(position: Int)
    }

    /** The prize cells in ring order, clockwise from the top-left corner. */
    private val cells = ArrayList<TextView>(RING)
    val drawButton: TextView
    private var current = 0
    private var callBack: LottoCallBack? = null

    init {
        orientation = VERTICAL
        val margin = (3 * resources.displayMetrics.density).toInt()
        // Each row gets an equal share of the panel's height (height 0, weight 1).
        val rows = Array(3) { LinearLayout(context).also { addView(it, LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f)) } }
        val views = Array(9) { i ->
            TextView(context).apply {
                gravity = Gravity.CENTER
                setBackgroundColor(IDLE)
                rows[i / 3].addView(this, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f).apply { setMargins(margin, margin, margin, margin) })
            }
        }
        // Grid index 4, the centre, is left out of the ring and becomes the draw button.
        intArrayOf(0, 1, 2, 5, 8, 7, 6, 3).forEach { cells.add(views[it]) }
        drawButton = views[4].apply {
            text = "抽奖"
            setTextColor(Color.WHITE)
            setBackgroundColor(BUTTON)
        }
        refreshItems()
    }

    fun refreshItems() {
        val goods = CacheUtils.getList(Constants.STUDENT_LOTTO_CONFIG, LotteryGoods::class.java)
        // A cell with no matching prize, or with nothing in the cache, shows empty text.
        cells.forEachIndexed { i, cell -> cell.text = goods?.getOrNull(i)?.title ?: "" }
    }

    fun setLottoCallBack(callBack: LottoCallBack?) {
        this.callBack = callBack
    }

    fun startLottery(target: Int) {
        // The step count is three full laps plus the forward distance to the target, and adding
        // RING before the modulo keeps that distance non-negative. For example, with current 6 and
        // target 2: 24 + (2 - 6 + 8) % 8 = 28 steps, and (6 + 28) % 8 = 2.
        var steps = 3 * RING + (target - current + RING) % RING
        postDelayed(object : Runnable {
            override fun run() {
                light((current + 1) % RING)
                // After the decrement, steps 5 down to 1 wait SLOW (200 ms) instead of FAST (60
                // ms), so the light slows for its last five moves. At 0 the callback gets the
                // index it stopped on.
                if (--steps > 0) postDelayed(this, if (steps < 6) SLOW else FAST) else callBack?.onStop(current)
            }
        }, FAST)
    }

    private fun light(index: Int) {
        // The previous cell is cleared first, so only one cell is ever lit.
        cells[current].isSelected = false
        cells[current].setBackgroundColor(IDLE)
        current = index
        cells[current].isSelected = true
        cells[current].setBackgroundColor(LIT)
    }

    private companion object {
        const val RING = 8
        const val FAST = 60L
        const val SLOW = 200L
        val IDLE = Color.parseColor("#FFF4E5")
        val LIT = Color.parseColor("#FFC107")
        val BUTTON = Color.parseColor("#FF5A3C")
    }
}
