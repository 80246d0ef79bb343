package com.zero.xbzx.common

import android.os.Looper
import com.zero.xbzx.common.event.BusEvent
import com.zero.xbzx.common.event.EventBus
import com.zero.xbzx.common.event.EventListener
import com.zero.xbzx.common.utils.ClickUtils
import com.zero.xbzx.common.utils.DateUtils
import com.zero.xbzx.common.utils.IdCardValidator
import com.zero.xbzx.download.AmountFormatter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class UtilsRulesTest {

    @Test
    fun eventBusDeliversByNameOnTheMainThreadUntilUnregistered() {
        val received = mutableListOf<Any?>()
        val listener = object : EventListener {
            override fun getEventName() = "account_money_change"
            override fun onEvent(event: BusEvent?) {
                assertTrue(Looper.myLooper() == Looper.getMainLooper())
                received.add(event!!.params.firstOrNull())
            }
        }
        EventBus.getInstance().register(listener)
        EventBus.getInstance().post(BusEvent("account_money_change", 5))
        EventBus.getInstance().post(BusEvent("other_event", 6))
        val worker = Thread { EventBus.getInstance().post(BusEvent("account_money_change", 7)) }
        worker.start()
        worker.join()
        shadowOf(Looper.getMainLooper()).idle()
        EventBus.getInstance().unregister(listener)
        EventBus.getInstance().post(BusEvent("account_money_change", 8))
        assertEquals(listOf<Any?>(5, 7), received)
    }

    @Test
    fun clickWithinHalfASecondIsFast() {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5))
        assertFalse(ClickUtils.isFastClick())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)) // a second tap, after the first one's message
        assertTrue(ClickUtils.isFastClick())
        ShadowSystemClock.advanceBy(Duration.ofMillis(600))
        assertFalse(ClickUtils.isFastClick())
    }

    @Test
    fun amountsAreHundredthsAndDatesFollowTheirPatterns() {
        assertEquals("588", AmountFormatter.format(58800))
        assertEquals("588.5", AmountFormatter.format(58850L))
        assertEquals("0.05", AmountFormatter.format(5))

        val zone = TimeZone.getDefault()
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"))
        try {
            val time = 1700000000000L // 2023-11-15 06:13:20 in Shanghai
            assertEquals("2023-11-15", DateUtils.formatDate(time))
            assertEquals("2023-11-15 06:13", DateUtils.format(time))
            assertEquals("06:13", DateUtils.formatTime(time))
            assertEquals("01:01:05", DateUtils.formatDuration(3665))
            assertTrue(DateUtils.isSameDay(time, time + 17 * 3600_000L))
            assertFalse(DateUtils.isSameDay(time, time + 18 * 3600_000L))
        } finally {
            TimeZone.setDefault(zone)
        }

        assertTrue(IdCardValidator.isValid("11010519491231002X"))
        assertFalse(IdCardValidator.isValid("110105194912310021"))
    }
}
