/*
 * Clears Glide's memory and disk image caches together with the video cache, and reports the
 * combined size of the image and video directories as a formatted string. Clearing runs under one
 * mutex, so overlapping calls run one after another. The memory step runs on the main dispatcher
 * and the disk steps on the supplied I/O dispatcher. Failures are logged and returned as false,
 * but cancellation is rethrown.
 */
package com.dx.show.app.core.util

import android.content.Context
import com.bumptech.glide.Glide
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import app.logging.CrashLogger

object CacheDataManager {
    /**
     * Only clearMediaCache takes this lock, so getCacheFingerprint can read sizes while a clear is
     * in progress.
     */
    private val mutex = Mutex()

    suspend fun clearMediaCache(
        context: Context,
        ioDispatcher: CoroutineDispatcher = Dispatchers.IO
    ): Boolean = mutex.withLock {
        try {
            val applicationContext = context.applicationContext
            val glide = Glide.get(applicationContext)
            withContext(Dispatchers.Main.immediate) { glide.clearMemory() }
            withContext(ioDispatcher) {
                MediaCache.withMaintenance {
                    val imageCleared = try {
                        glide.clearDiskCache()
                        true
                    } catch (error: Exception) {
                        CrashLogger.error("CacheDataManager", "Clear image cache failed", error)
                        false
                    }
                    val videoCleared = MediaCache.clearVideo(applicationContext)
                    // The stage is reset only when both caches cleared; a partial failure leaves
                    // it as it was and returns false.
                    if (imageCleared && videoCleared) MediaCache.resetStage(applicationContext)
                    imageCleared && videoCleared
                }
            }
        } catch (error: CancellationException) {
            // Rethrown so that coroutine cancellation propagates instead of being logged and
            // turned into false by the catch below.
            throw error
        } catch (error: Exception) {
            CrashLogger.error("CacheDataManager", "Clear media cache failed", error)
            false
        }
    }

    suspend fun getCacheFingerprint(
        context: Context,
        ioDispatcher: CoroutineDispatcher = Dispatchers.IO
    ): String = withContext(ioDispatcher) {
        val image = calculateDirectorySize(MediaCache.imageDirectory(context))
        val video = calculateDirectorySize(MediaCache.videoDirectory(context))
        formatByteSize((image + video).toDouble())
    }
}
