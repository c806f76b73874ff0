package com.dx.show.app.init

import android.app.Application
import app.logging.CrashLogger
import push.PushRegistry
import startup.InitTask
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Initializes the TIM push and CallKit tasks once, on the main dispatcher.
 * A failing task is logged and does not stop the other one.
 */
object ShortVideoLauncher {
    private val initMutex = Mutex()
    @Volatile private var initialized = false

    suspend fun init(application: Application) {
        if (initialized) return
        initMutex.withLock {
            // Re-check after the wait, since another caller may have finished while this one
            // waited.
            if (initialized) return
            withContext(Dispatchers.Main.immediate) {
                initSdk(TimPushTask(), application)
                initSdk(CallKitInitTask(), application)
            }
            // This is set even if a task failed, because initSdk swallows errors, so a failure is
            // never retried.
            initialized = true
        }
    }

    private suspend fun initSdk(task: InitTask, application: Application) {
        try {
            task.init(application)
        } catch (t: Throwable) {
            // Cancellation is rethrown rather than logged, so the caller stops.
            if (t is CancellationException) throw t
            CrashLogger.w(t)
        }
    }
}

/**
 * Sets up TIM push (listener, channels) once; later runs return at once.
 */
class TimPushTask(
    override val name: String = "TimPushTask",
    override val runOnMainThread: Boolean = true,
    override val isBlocking: Boolean = true
) : InitTask() {

    override suspend fun init(app: Application) {
        PushRegistry.initPush(app)
    }
}
