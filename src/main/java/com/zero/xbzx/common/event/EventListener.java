package com.zero.xbzx.common.event;

/**
 * A listener registered on {@link EventBus}: it receives every {@link BusEvent} whose name equals
 * {@link #getEventName()}, on the main thread. Declared in Java so that Kotlin callers may take the
 * event as {@code BusEvent} or {@code BusEvent?}.
 */
public interface EventListener {
    String getEventName();

    void onEvent(BusEvent event);
}
