/*
 * Converts byte counts to clamped, rounded percentages and calls progress listeners, logging their
 * errors except cancellation.
 */
package com.dx.show.app.core.upload

import app.logging.CrashLogger
import java.util.concurrent.CancellationException
import kotlin.math.roundToInt

fun percentOf(uploadedBytes: Long, totalBytes: Long): Int {
    if (totalBytes <= 0) return 0
    // E.g. 1 of 3 gives 33.3, rounded to 33; 2 of 3 gives 67.
    return ((uploadedBytes.coerceIn(0L, totalBytes) * 100.0) / totalBytes)
        .roundToInt()
        .coerceIn(0, 100)
}

fun UploadProgressListener.notifyProgress(uploadedBytes: Long, totalBytes: Long) {
    try {
        onProgress(uploadedBytes, totalBytes)
    } catch (error: CancellationException) {
        throw error
    } catch (error: Exception) {
        CrashLogger.error("UploadProgress", "Upload progress listener failed", error)
    }
}
