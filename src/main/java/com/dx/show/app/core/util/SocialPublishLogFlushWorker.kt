/*
 * Defines a WorkManager job that flushes the xlog output through CrashLogger on an IO thread. It
 * records the attempt in the social publish flow picked by the flow_id and publish_type input
 * values. The outcome follows flushXlog's result. Any other error is logged as log_flush_failed
 * and returned as a failure.
 */
package com.dx.show.app.core.util

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.logging.CrashLogger
import com.dx.show.app.core.util.SocialPublishLogger

class SocialPublishLogFlushWorker(
    appContext: Context,
    workerParameters: WorkerParameters
) : CoroutineWorker(appContext, workerParameters) {
    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        val flow = SocialPublishLogger.resolveFlow(
            inputData.getString("flow_id"),
            inputData.getString("publish_type")
        )
        try {
            flow.logInfo(
                "log_flush_started",
                "reason" to inputData.getString("reason").orEmpty()
            )
            if (CrashLogger.flushXlog()) {
                Result.success()
            } else {
                // A failure result ends the work without a retry.
                Result.failure()
            }
        } catch (error: CancellationException) {
            // Rethrown so that cancellation ends the coroutine and is not logged as a flush
            // failure.
            throw error
        } catch (error: Throwable) {
            flow.logEvent("log_flush_failed", error)
            Result.failure()
        }
    }

    companion object
}
