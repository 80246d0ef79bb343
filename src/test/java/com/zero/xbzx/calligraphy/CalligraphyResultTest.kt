/*
 * Checks that CalligraphyResultActivity shows an entry handed over as the info extra, with no
 * server involved.
 */
package com.zero.xbzx.calligraphy

import android.content.Intent
import android.widget.TextView
import com.zero.hyzx.student.R
import com.zero.xbzx.api.calligraphy.model.CalligraphyInfo
import com.zero.xbzx.common.utils.DateUtils
import com.zero.xbzx.module.calligraphy.presenter.CalligraphyResultActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Contest result page: the entry handed over under "info" is shown by its status. */
@RunWith(RobolectricTestRunner::class)
class CalligraphyResultTest {
    @Test
    fun finalistEntryShowsTheFinalText() {
        // Status 2 selects the finalist message asserted below.
        val info = CalligraphyInfo().apply { status = 2; realname = "小明"; category = "硬笔书法"; createTime = 1700000000000L }
        val activity = Robolectric.buildActivity(CalligraphyResultActivity::class.java, Intent().putExtra("info", info)).setup().get()
        assertEquals("小明", activity.findViewById<TextView>(R.id.nameTv).text.toString())
        assertEquals("硬笔书法", activity.findViewById<TextView>(R.id.typeTv).text.toString())
        // The expected time goes through the same DateUtils.format call, so the check does not
        // depend on a fixed date string or the formatter's time zone.
        assertEquals(DateUtils.format(1700000000000L), activity.findViewById<TextView>(R.id.timeTv).text.toString())
        assertEquals("恭喜您进入决赛！决赛赛程和各项事项已同步给您的指导老师。请耐心等待老师的通知",
            activity.findViewById<TextView>(R.id.resultTv).text.toString())
    }
}
