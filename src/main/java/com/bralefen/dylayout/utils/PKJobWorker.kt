package com.bralefen.dylayout.utils

import android.os.Handler
import android.os.Looper
import com.bralefen.utils.JobWorker
import com.bralefen.utils.LivingLog
import java.util.concurrent.Executors

/**
 * Runs the PK layout's tasks one after another on a single thread, so layout syncs and parses
 * apply in the order they came; onComplete runs on the main thread.
 */
class PKJobWorker {
    companion object {
        private const val TAG = "PKJobWorker"
        private val executor = Executors.newSingleThreadExecutor { r ->
            Thread(r, "pk-layout").apply { isDaemon = true }
        }
        private val mainHandler = Handler(Looper.getMainLooper())

        @JvmStatic
        fun <T> execute(task: JobWorker.Task<T>) {
            executor.execute {
                val result = try {
                    task.doInBackground()
                } catch (e: Exception) {
                    LivingLog.logErrorWithThrowable(TAG, "task failed", e)
                    return@execute
                }
                mainHandler.post { task.onComplete(result) }
            }
        }

        @JvmStatic
        fun <T> submit(task: JobWorker.Task<T>) {
            execute(task)
        }
    }
}
