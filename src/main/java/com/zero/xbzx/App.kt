package com.zero.xbzx

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.zero.xbzx.api.chat.model.RoomUser
import com.zero.xbzx.common.activity.ActivityStack

/**
 * The Application: the app's context and the main-thread handler, reached through [instance].
 * It keeps [ActivityStack] in step with the Activities' lifecycles, so the stack's top is the
 * Activity the user sees.
 */
open class App : Application() {
    val context: Context
        get() = this
    val mainHandler = Handler(Looper.getMainLooper())

    /** A video call arrived while the app was in the background; it is shown when it comes back. */
    var hasPendingCall = false
    var pendingCallUser: RoomUser? = null

    fun mainHandler(): Handler = mainHandler

    /** The Activity on top of the stack, or null when none is open. */
    fun currentActivity(): Activity? = ActivityStack.getInstance().currentActivity()

    override fun onCreate() {
        super.onCreate()
        instance = this
        registerActivityLifecycleCallbacks(StackKeeper)
    }

    private object StackKeeper : ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            ActivityStack.getInstance().addActivity(activity)
        }

        override fun onActivityStarted(activity: Activity) {}

        override fun onActivityResumed(activity: Activity) {
            ActivityStack.getInstance().moveToTop(activity)
        }

        override fun onActivityPaused(activity: Activity) {}

        override fun onActivityStopped(activity: Activity) {}

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

        override fun onActivityDestroyed(activity: Activity) {
            ActivityStack.getInstance().removeActivity(activity)
        }
    }

    companion object {
        private lateinit var instance: App

        @JvmStatic
        fun instance(): App = instance
    }
}
