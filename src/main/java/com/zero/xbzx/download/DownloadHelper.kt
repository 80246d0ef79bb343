package com.zero.xbzx.download

import android.app.ActivityManager
import android.content.Context

/** App-state checks used around downloads and incoming calls. */
class DownloadHelper private constructor() {
    /** True when this app's process is the one in the foreground. */
    fun isAppForeground(context: Context): Boolean {
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager ?: return false
        val processes = manager.runningAppProcesses ?: return false
        return processes.any {
            it.processName == context.packageName &&
                it.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
        }
    }

    companion object {
        private val INSTANCE = DownloadHelper()

        @JvmStatic
        fun getInstance(): DownloadHelper = INSTANCE
    }
}
