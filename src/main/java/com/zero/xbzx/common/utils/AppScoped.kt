package com.zero.xbzx.common.utils

import com.zero.xbzx.App

/**
 * One value per running Application: [get] makes it with [create] on first use and again whenever
 * a new Application has started since (as in each test), so it never outlives its Application.
 */
class AppScoped<T : Any>(private val create: () -> T) {
    private var value: T? = null
    private var owner: App? = null

    @Synchronized
    fun get(): T {
        if (owner !== App.instance()) {
            owner = App.instance()
            value = create()
        }
        return value!!
    }
}
