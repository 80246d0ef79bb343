package com.zero.xbzx.common.event;

/**
 * A listener registered on {@link EventBus}: it receives every {@link BusEvent} whose name equals
 * {@link #getEventName()}, on the main thread. Declared in Java so that Kotlin callers may take the
 * event as {@code BusEvent} or {@code BusEvent?}. A listener names its event through whichever of
 * {@link #getEventName()}, {@link #eventName()} or {@link #eventTag()} it overrides.
 */
public interface EventListener {
    default String getEventName() {
        return eventName();
    }

    default String eventName() {
        return eventTag();
    }

    default String eventTag() {
        return null;
    }

    void onEvent(BusEvent event);
}
