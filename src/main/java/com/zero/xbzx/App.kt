package com.zero.xbzx

import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.Looper

/** The Application: the app's context and the main-thread handler, reached through [instance]. */
open class App : Application() {
    val context: Context
        get() = this
    val mainHandler = Handler(Looper.getMainLooper())

    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    companion object {
        private lateinit var instance: App

        @JvmStatic
        fun instance(): App = instance
    }
}
