package com.zero.xbzx.common.event

/** An event posted on [EventBus]: its [name] selects the listeners, [params] is what they receive. */
class BusEvent(val name: String, vararg val params: Any?)
