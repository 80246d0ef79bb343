// Stand-in for xzh imagepicker com.xzh.imagepicker.manager.ThreadManager: the picker's shared background executor.
package com.xzh.imagepicker.manager

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class ThreadManager private constructor() {

    companion object {
        private val instance = ThreadManager()

        @JvmStatic
        fun getInstance(): ThreadManager = instance
    }

    private val executor: ExecutorService = Executors.newCachedThreadPool { runnable ->
        Thread(runnable, "imagepicker-worker").apply { isDaemon = true }
    }

    /** Runs the task on a background thread. */
    fun execute(runnable: Runnable) {
        executor.execute(runnable)
    }
}
