package com.zero.xbzx.api.studygroup

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.widget.Toast

/**
 * Watches the Home and Recent-apps keys while a timing room runs: leaving the app then reminds the
 * student that the study timer keeps running. [register] registers one on a context; the caller
 * unregisters it.
 */
class HomeBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != Intent.ACTION_CLOSE_SYSTEM_DIALOGS) return
        val reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY)
        if (reason == SYSTEM_DIALOG_REASON_HOME_KEY || reason == SYSTEM_DIALOG_REASON_RECENT_APPS) {
            Toast.makeText(context.applicationContext, "计时学习进行中，离开期间仍在计时", Toast.LENGTH_SHORT).show()
        }
    }

    companion object {
        private const val SYSTEM_DIALOG_REASON_KEY = "reason"
        private const val SYSTEM_DIALOG_REASON_HOME_KEY = "homekey"
        private const val SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps"

        /** Registers a receiver for the system-dialog broadcast on [context] and returns it. */
        @JvmStatic
        fun register(context: Context): HomeBroadcastReceiver {
            val receiver = HomeBroadcastReceiver()
            context.registerReceiver(receiver, IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))
            return receiver
        }
    }
}
