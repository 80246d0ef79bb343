package com.zero.xbzx.activitycenter

import android.app.Activity
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.zero.hyzx.student.R
import com.zero.xbzx.common.utils.DensityUtils
import com.zero.xbzx.module.activitycenter.adapter.StudentSignDialogAdapter
import com.zero.xbzx.module.login.model.SignInfo
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Check-in cells of the home dialog: a goods cell is wide unless its position is a non-zero multiple of 4. */
@RunWith(RobolectricTestRunner::class)
class SignCellsTest {
    private fun width(adapter: StudentSignDialogAdapter, parent: FrameLayout, position: Int): Int {
        val holder = adapter.onCreateViewHolder(parent, 0)
        adapter.onBindViewHolder(holder, position)
        return holder.itemView.findViewById<android.view.View>(R.id.itemBgIv).layoutParams.width
    }

    @Test
    fun goodsCellsAreWideExceptAtMultiplesOfFour() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val adapter = StudentSignDialogAdapter(activity)
        // days 1..7: goods 2 (VIP) on days 1, 3 and 5, a card on the last day
        adapter.setDataList(listOf(2, 0, 2, 0, 2, 0, 1).map { goods ->
            SignInfo.PointsInfosBean().apply { this.goods = goods; points = 5 }
        })
        val parent = FrameLayout(activity)
        val wide = DensityUtils.dp2px(88f)
        val narrow = DensityUtils.dp2px(41f)
        assertEquals(narrow, width(adapter, parent, 1))
        assertEquals(wide, width(adapter, parent, 0))   // the first day
        assertEquals(wide, width(adapter, parent, 2))
        assertEquals(narrow, width(adapter, parent, 4)) // position 4 stays narrow
        assertEquals(wide, width(adapter, parent, 6))   // the last day's card
    }
}
