/*
 * Keeps a size budget for the image and video caches in step with device storage and pushes it to
 * the Tencent player and to a registered ImageDiskCache. currentBudget loads a persisted stage
 * value once, reads total and available space through StatFs and caps that limit to the stage.
 * refreshBudget is launched on an IO scope and throttled by requestBudgetRefresh. It measures both
 * cache directories, lets MemoryStageSelector pick a new stage, persists it and applies the
 * result. Shared fields are guarded by the object's monitor, and refresh and reset also hold
 * maintenanceLock so they never overlap. Budget changes reach the player only after
 * initializeVideo has succeeded.
 */
package com.dx.show.app.core.util

import android.content.Context
import android.content.SharedPreferences
import android.os.StatFs
import android.os.SystemClock
import com.tencent.liteav.thumbplayer.ThumbMediaPlayer
import com.tencent.rtmp.TXPlayerGlobalSetting
import java.io.File
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import app.logging.CrashLogger

object MediaCache {
    private const val VIDEO_DIRECTORY = "media_video"
    /**
     * SupervisorJob keeps one failed refresh from cancelling later launches, and the handler logs
     * whatever refreshBudget throws.
     */
    private val refreshScope = CoroutineScope(
        SupervisorJob() + Dispatchers.IO + CoroutineExceptionHandler { _, throwable ->
            CrashLogger.error("MediaCache", "Refresh media cache budget failed", throwable)
        }
    )

    /**
     * Last budget handed to the player, so applyVideoBudget skips repeat calls when the data class
     * compares equal.
     */
    private var appliedVideoBudget: MediaCacheBudget? = null
    private var tencentCachePath: String? = null
    private var stageBytes = 2_147_483_648L
    private var stageLoaded = false
    private var budget: MediaCacheBudget? = null
    private var spaceLimit: MediaCacheBudget? = null
    /**
     * Long.MIN_VALUE means no refresh yet; it is checked explicitly because subtracting it from
     * now would overflow.
     */
    private var lastBudgetRefreshMs = Long.MIN_VALUE
    private var imageCache: ImageDiskCache? = null
    private val maintenanceLock = Any()
    private var videoInitialized = false

    /**
     * False until some budget has been computed, then true only when that budget allows zero image
     * bytes.
     */
    val imageCachingDisabled: Boolean
        @Synchronized get() = budget?.imageBytes == 0L

    @Synchronized
    fun initializeVideo(context: Context) {
        if (videoInitialized) {
            return
        }
        try {
            tencentCachePath = File(videoDirectory(context), "tencent").absolutePath
            applyVideoBudget(currentBudget(context))
            videoInitialized = true
        } catch (e: Exception) {
            CrashLogger.error("MediaCache", "Initialize video cache failed", e)
        }
    }

    fun imageDirectory(context: Context): File =
        File(context.cacheDir, "image_manager_disk_cache")

    fun videoDirectory(context: Context): File =
        File(context.cacheDir, VIDEO_DIRECTORY)

    // Throttled: at most one background refresh per interval.
    @Synchronized
    fun requestBudgetRefresh(context: Context) {
        // Example: last refresh at 10_000 ms and a call at 35_000 ms gives 25_000, below 30_000,
        // so it returns; a call at 40_000 ms launches a refresh.
        val now = SystemClock.elapsedRealtime()
        if (lastBudgetRefreshMs != Long.MIN_VALUE &&
            now - lastBudgetRefreshMs < BUDGET_REFRESH_INTERVAL_MS
        ) {
            return
        }
        lastBudgetRefreshMs = now
        // The application context is captured so the coroutine does not keep an Activity alive.
        val appContext = context.applicationContext
        refreshScope.launch {
            refreshBudget(appContext)
        }
    }

    @Synchronized
    fun clearVideo(context: Context): Boolean {
        return try {
            val videoDirectory = videoDirectory(context)
            if (videoInitialized) {
                // The player owns the "tencent" directory; it is cleared through the player API.
                val tencentDirectory = File(videoDirectory, "tencent")
                val onlineCleared = ThumbMediaPlayer.clearAllOnlineCache(
                    context,
                    tencentDirectory.absolutePath
                )
                // All other entries are deleted directly; the result is true only if the player
                // call and every deletion succeed.
                val fileDeleted = (videoDirectory.listFiles() ?: emptyArray())
                    .filterNot { it == tencentDirectory }
                    .map(File::deleteRecursively)
                    .all { it }
                onlineCleared && fileDeleted
            } else {
                // Before initialization the whole directory, player folder included, is deleted as
                // plain files, and an absent directory counts as cleared.
                !videoDirectory.exists() || videoDirectory.deleteRecursively()
            }
        } catch (e: Exception) {
            CrashLogger.error("MediaCache", "Clear video cache failed", e)
            false
        }
    }

    @Synchronized
    internal fun registerImageCache(cache: ImageDiskCache) {
        imageCache = cache
    }

    @Synchronized
    fun currentBudget(context: Context): MediaCacheBudget {
        // The stage is read from preferences and normalized once per process; later calls only
        // re-read the storage limit.
        if (!stageLoaded) {
            stageBytes = MemoryStageSelector.normalizeStage(
                preferences(context).getLong("stage_bytes", 2_147_483_648L)
            )
            stageLoaded = true
        }
        spaceLimit = readSpaceLimit(context)
        return spaceLimit!!.capToStage(stageBytes).also { budget = it }
    }

    /**
     * Directory sizes are measured before the monitor is taken, so slow file walks do not block
     * currentBudget callers.
     */
    internal fun refreshBudget(context: Context) = withMaintenance {
        val imageBytes = calculateDirectorySize(imageDirectory(context))
        val videoBytes = calculateDirectorySize(videoDirectory(context))
        val limit = readSpaceLimit(context)
        val updatedBudget: MediaCacheBudget
        val diskCache: ImageDiskCache?

        synchronized(this) {
            if (!stageLoaded) {
                // Loads the persisted stage first, so selection starts from it rather than the
                // in-memory default.
                currentBudget(context)
            }
            stageBytes = MemoryStageSelector.selectStageBytes(
                stageBytes = stageBytes,
                limit = limit,
                imageUsedBytes = imageBytes,
                videoUsedBytes = videoBytes
            )
            preferences(context).edit().putLong("stage_bytes", stageBytes).apply()
            spaceLimit = limit
            updatedBudget = limit.capToStage(stageBytes)
            budget = updatedBudget
            diskCache = imageCache
            if (videoInitialized) {
                try {
                    applyVideoBudget(updatedBudget)
                } catch (e: Exception) {
                    CrashLogger.error("MediaCache", "Update video cache budget failed", e)
                }
            }
        }
        // Resize runs outside the monitor, using values copied inside it.
        diskCache?.resize(updatedBudget.imageBytes)
    }

    internal fun resetStage(context: Context) = withMaintenance {
        val updatedBudget: MediaCacheBudget
        val diskCache: ImageDiskCache?

        synchronized(this) {
            stageBytes = 2_147_483_648L
            stageLoaded = true
            preferences(context).edit().putLong("stage_bytes", stageBytes).apply()
            updatedBudget = currentBudget(context)
            diskCache = imageCache
            // Stamping the refresh time makes a request that arrives right after a reset wait out
            // the interval.
            lastBudgetRefreshMs = SystemClock.elapsedRealtime()
            if (videoInitialized) {
                applyVideoBudget(updatedBudget)
            }
        }
        diskCache?.resize(updatedBudget.imageBytes)
    }

    private fun applyVideoBudget(current: MediaCacheBudget) {
        if (appliedVideoBudget == current) {
            return
        }
        val cachePath = tencentCachePath
        // A zero or negative videoMb clears the player's cache folder and leaves its size limit
        // unchanged; otherwise the folder is set and videoMb is passed as an Int.
        TXPlayerGlobalSetting.setCacheFolderPath(if (current.videoMb <= 0L) null else cachePath)
        if (current.videoMb > 0) {
            TXPlayerGlobalSetting.setMaxCacheSize(current.videoMb.toInt())
        }
        appliedVideoBudget = current
    }

    private fun readSpaceLimit(context: Context): MediaCacheBudget = try {
        val statFs = StatFs(context.cacheDir.absolutePath)
        MediaCacheBudget.fromTotalAndAvailable(statFs.totalBytes, statFs.availableBytes)
    } catch (e: IllegalArgumentException) {
        CrashLogger.error("MediaCache", "Read media cache storage budget failed", e)
        // When StatFs fails, the last limit read is reused, or a fixed default when there is none
        // yet.
        spaceLimit ?: MediaCacheBudget(300L * 1024L * 1024L, 1024L)
    }

    private fun preferences(context: Context): SharedPreferences =
        context.getSharedPreferences("media_cache_capacity", Context.MODE_PRIVATE)

    internal fun <T> withMaintenance(block: () -> T): T =
        synchronized(maintenanceLock, block)

    private const val BUDGET_REFRESH_INTERVAL_MS = 30_000L
}
