package com.zero.xbzx.common.event

import android.os.Looper
import com.zero.xbzx.App
import com.zero.xbzx.common.utils.AppScoped
import java.util.concurrent.CopyOnWriteArrayList

/** The app's event bus: listeners register by event name and get each posted event on the main thread. */
class EventBus private constructor() {
    private val listeners = CopyOnWriteArrayList<EventListener>()
    private val mainHandler = App.instance().mainHandler()

    fun register(listener: EventListener) {
        if (!listeners.contains(listener)) listeners.add(listener)
    }

    fun unregister(listener: EventListener) {
        listeners.remove(listener)
    }

    /** Delivers [event] to the listeners of its name: at once when called on the main thread, else posted to it. */
    fun post(event: BusEvent) {
        if (Looper.myLooper() == Looper.getMainLooper()) deliver(event) else mainHandler.post { deliver(event) }
    }

    fun postDelayed(event: BusEvent, delayMillis: Long) {
        mainHandler.postDelayed({ deliver(event) }, delayMillis)
    }

    private fun deliver(event: BusEvent) {
        for (listener in listeners) {
            if (listener.eventName == event.name) listener.onEvent(event)
        }
    }

    companion object {
        private val current = AppScoped { EventBus() }

        /** The bus of the running Application (a new Application, as in each test, gets a new bus). */
        @JvmStatic
        fun getInstance(): EventBus = current.get()
    }
}
