package com.zero.xbzx.module.evaluation.event

import com.zero.xbzx.common.event.BusEvent
import com.zero.xbzx.common.event.EventListener

/** Listens for the result of a real-money payment (posted by PayDialog as [PAY_RESULT] with the pay type). */
class EventSubscriber(private val callback: Callback) : EventListener {

    fun interface Callback {
        fun onEvent(event: Int)
    }

    override fun getEventName(): String = PAY_RESULT

    override fun onEvent(event: BusEvent) {
        callback.onEvent(event.params.firstOrNull() as? Int ?: 0)
    }

    companion object {
        const val PAY_RESULT = "pay_result"
    }
}
