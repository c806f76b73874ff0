/*
 * Runs the short-video SDK task until one run succeeds, using a volatile flag for a lock-free fast
 * path and a coroutine Mutex so only one caller runs the task at a time; each step is reported to
 * the optional diagnostics flow.
 */
package com.dx.show.app.init

import android.app.Application
import com.dx.show.app.core.util.SocialPublishLogger
import app.logging.CrashLogger
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

object ShortVideoInitializer {
    private val initMutex = Mutex()

    @Volatile
    private var initialized = false

    suspend fun init(application: Application, diagnostics: SocialPublishLogger.PublishFlow?) {
        diagnostics?.logInfo(
            name = "short_video_sdk_initialize_requested",
            "initialized" to initialized,
        )
        if (initialized) {
            diagnostics?.logInfo(name = "short_video_sdk_initialize_cache_hit")
            return
        }
        diagnostics?.logInfo(name = "short_video_sdk_initialize_mutex_wait_started")
        initMutex.withLock {
            diagnostics?.logInfo(name = "short_video_sdk_initialize_mutex_acquired")
            // Re-check after waiting, because the caller that held the mutex may have finished the
            // task.
            if (initialized) {
                diagnostics?.logInfo(name = "short_video_sdk_initialize_cache_hit_after_wait")
                return
            }
            try {
                diagnostics?.logInfo(name = "short_video_sdk_task_started")
                withContext(Dispatchers.IO) {
                    ShortVideoSDKTask().init(application)
                }
                // Set only after the task returns, so a failed or cancelled run leaves it false
                // and the next call retries.
                initialized = true
                diagnostics?.logInfo(name = "short_video_sdk_task_completed")
            } catch (throwable: CancellationException) {
                throw throwable
            } catch (throwable: Throwable) {
                diagnostics?.logEvent(
                    name = "short_video_sdk_task_failed",
                    error = throwable,
                )
                CrashLogger.w(throwable)
                throw throwable
            }
        }
    }
}
