/*
 * Caches short-drama playback progress per account and drama, throttling writes to the local store
 * and sending forced saves to the server. Callers go through saveProgressAsync, which stamps the
 * progress and launches the save on an IO scope, reportCurrentProgress, which writes at once, and
 * getCachedProgress, which reads back from the store. Every map is keyed by account and drama id
 * and is touched only under cacheMutex, and acceptIfNewer drops any progress whose updatedAt is
 * not newer than the last accepted one. Non-forced writes that come too soon after the last one go
 * to a delayed job that flushes only the latest value. A forced save records a pending-report
 * timestamp, marks the stored row as awaiting a report, and loops on the server call until a
 * report at least that new is confirmed.
 */
package com.dx.show.app.data.repository

import android.os.SystemClock
import com.dx.show.app.data.local.ShortDramaProgressRepository
import com.dx.show.app.data.model.entities.DramaProgressReportRequest
import com.dx.show.app.data.model.entities.ShortDramaCachedProgress
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import app.logging.CrashLogger

object ShortDramaProgressCache {

    /**
     * Minimum spacing, in elapsed-realtime milliseconds, between store writes for one key; a
     * submit 1,200 ms after the last write is deferred by 1,800 ms.
     */
    private const val PERSIST_INTERVAL_MS = 3_000L

    private data class ProgressCacheKey(
        val accountId: String,
        val dramaId: Long,
    )

    /**
     * The value waiting for the scheduled flush job, plus whether the stored row must stay marked
     * as awaiting a report.
     */
    private data class PendingPersistProgress(
        val accountId: String,
        val progress: ShortDramaCachedProgress,
        val pendingReport: Boolean,
    )

    /**
     * Snapshot taken under cacheMutex so the network call runs without the lock; forceUpdatedAt
     * later shows whether another forced save arrived meanwhile.
     */
    private data class ForceReportTarget(
        val progress: ShortDramaCachedProgress,
        val forceUpdatedAt: Long,
    )

    /**
     * SupervisorJob keeps one failed launch from cancelling the scope and the other pending jobs.
     */
    private val progressScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val cacheMutex = Mutex()
    /**
     * Uses elapsedRealtime, so wall-clock changes do not affect throttling.
     */
    private val lastPersistAtMap = mutableMapOf<ProgressCacheKey, Long>()
    private val latestAcceptedUpdatedAtMap = mutableMapOf<ProgressCacheKey, Long>()
    private val latestAcceptedProgressMap = mutableMapOf<ProgressCacheKey, ShortDramaCachedProgress>()
    /**
     * Newest progress with valid episode ids; this is what the report loop sends.
     */
    private val latestReportableProgressMap = mutableMapOf<ProgressCacheKey, ShortDramaCachedProgress>()
    private val pendingPersistMap = mutableMapOf<ProgressCacheKey, PendingPersistProgress>()
    private val scheduledPersistJobs = mutableMapOf<ProgressCacheKey, Job>()
    /**
     * One mutex per key, so only one report loop runs per drama and account at a time.
     */
    private val reportMutexMap = mutableMapOf<ProgressCacheKey, Mutex>()
    /**
     * Newest updatedAt of a forced save not yet confirmed; while a key is present, local writes
     * keep the pendingReport mark.
     */
    private val pendingForceUpdatedAtMap = mutableMapOf<ProgressCacheKey, Long>()
    /**
     * Last timestamp handed out by stampUpdatedAt, shared across threads.
     */
    private val lastOrderedUpdatedAt = AtomicLong(0L)

    suspend fun getCachedProgress(dramaId: Long): ShortDramaCachedProgress? {
        /**
         * Non-positive ids and a logged-out user return null without touching the store.
         */
        if (dramaId <= 0L) return null
        val accountId = currentAccountKey() ?: return null
        return ShortDramaProgressRepository.getCachedProgress(accountId, dramaId)
    }

    private suspend fun saveProgress(
        accountId: String,
        progress: ShortDramaCachedProgress,
        mode: ProgressSaveMode,
        persistImmediately: Boolean,
    ) {
        val sanitized = clampProgress(progress) ?: return
        val forceReport = mode == ProgressSaveMode.Force
        val key = makeKey(sanitized, accountId)
        try {
            submitProgress(
                accountId = accountId,
                progress = sanitized,
                force = persistImmediately || forceReport,
                forceReport = forceReport,
            )
        } catch (e: Throwable) {
            // Cancellation is rethrown untouched so coroutine cancellation propagates.
            if (e is CancellationException) throw e
            // submitProgress may have recorded the forced timestamp before a store write failed,
            // so the report is still attempted before rethrowing.
            if (forceReport) {
                reportForcedProgress(accountId, key)
            }
            throw e
        }
        if (forceReport) {
            reportForcedProgress(accountId, key)
        }
    }

    fun saveProgressAsync(
        progress: ShortDramaCachedProgress,
        mode: ProgressSaveMode,
        persistImmediately: Boolean,
    ) {
        // The account is captured at call time, so a later logout or switch does not redirect this
        // save.
        val accountId = currentAccountKey() ?: return
        val sanitized = clampProgress(progress) ?: return
        // Clamping and stamping happen on the caller's thread before launch, so call order fixes
        // updatedAt order even if the coroutines run out of order.
        val stamped = stampUpdatedAt(sanitized)
        progressScope.launch {
            try {
                saveProgress(accountId, stamped, mode, persistImmediately)
            } catch (e: Throwable) {
                if (e is CancellationException) throw e
                // Errors other than cancellation are logged, not passed to the caller.
                CrashLogger.error(e)
            }
        }
    }

    suspend fun reportCurrentProgress(progress: ShortDramaCachedProgress) {
        val accountId = currentAccountKey() ?: return
        val sanitized = clampProgress(progress) ?: return
        val stamped = stampUpdatedAt(sanitized)
        // Writes straight to the store without a server call, bypassing the throttle.
        cacheMutex.withLock {
            val key = makeKey(stamped, accountId)
            // This return leaves the whole function, since withLock is inline.
            if (!acceptIfNewer(key, stamped)) return
            pendingPersistMap.remove(key)
            scheduledPersistJobs.remove(key)?.cancel()
            // Keeps the pendingReport mark while a forced report is outstanding, so this write
            // does not clear it.
            writeToLocalStore(accountId, stamped, pendingReport = pendingForceUpdatedAtMap.containsKey(key))
            lastPersistAtMap[key] = SystemClock.elapsedRealtime()
        }
    }

    /** Records the progress as the newest one for the key unless an equal or newer one was already accepted. */
    private fun acceptIfNewer(
        key: ProgressCacheKey,
        progress: ShortDramaCachedProgress,
    ): Boolean {
        val latestUpdatedAt = latestAcceptedUpdatedAtMap[key]
        // Equal timestamps are rejected too: with 1,000 already accepted, an incoming 1,000
        // returns false.
        if (latestUpdatedAt != null && progress.updatedAt <= latestUpdatedAt) return false
        latestAcceptedUpdatedAtMap[key] = progress.updatedAt
        latestAcceptedProgressMap[key] = progress
        if (isReportable(progress)) {
            updateReportableProgress(key, progress)
        }
        return true
    }

    private fun isReportable(progress: ShortDramaCachedProgress): Boolean {
        return progress.id > 0L && progress.episodeVideoId > 0L && progress.episodeNo > 0
    }

    /** Builds the cache account key from the logged-in user, prefixed by the tenant id when present. */
    private fun currentAccountKey(): String? {
        val result = AuthSessionManager.getLoginResult() ?: return null
        // Falls back through userId, the profile id, imUserId and oauthId, taking the first that
        // is not blank after trimming.
        var userKey = result.userId.trim()
        if (userKey.isBlank()) {
            userKey = result.userInfo.id.trim()
        }
        if (userKey.isBlank()) {
            userKey = result.imUserId.trim()
        }
        if (userKey.isBlank()) {
            userKey = result.oauthId.trim()
        }
        if (userKey.isBlank()) return null
        val tenantId = result.tenantId.trim()
        if (tenantId.isBlank()) return userKey
        // For example, tenant "t1" and user "42" give "t1:42".
        return "$tenantId:$userKey"
    }

    private fun schedulePersist(
        key: ProgressCacheKey,
        progress: PendingPersistProgress,
        delayMs: Long,
    ) {
        val existing = pendingPersistMap[key]
        val existingPendingReport = existing != null && existing.pendingReport
        // The flag is ORed so a later plain value cannot erase an earlier pending-report mark.
        pendingPersistMap[key] = progress.copy(pendingReport = progress.pendingReport || existingPendingReport)
        val job = scheduledPersistJobs[key]
        // An active job is reused; it reads pendingPersistMap at flush time and so writes the
        // newest value.
        if (job != null && job.isActive) return
        scheduledPersistJobs[key] = progressScope.launch {
            delay(delayMs.coerceAtLeast(0L))
            flushPendingPersist(key)
        }
    }

    private suspend fun flushPendingPersist(key: ProgressCacheKey) {
        cacheMutex.withLock {
            // pending can be null when a direct write already removed it before this job got the
            // lock.
            val pending = pendingPersistMap.remove(key)
            scheduledPersistJobs.remove(key)
            if (pending != null) {
                writeToLocalStore(pending.accountId, pending.progress, pending.pendingReport)
                lastPersistAtMap[key] = SystemClock.elapsedRealtime()
            }
        }
    }

    private fun clampProgress(progress: ShortDramaCachedProgress): ShortDramaCachedProgress? {
        // Rejects a missing drama id or episode number, clamps negative times to zero, and
        // replaces an unset updatedAt with the current time.
        if (progress.id <= 0L || progress.episodeNo <= 0) return null
        return progress.copy(
            progressMs = progress.progressMs.coerceAtLeast(0),
            durationMs = progress.durationMs.coerceAtLeast(0),
            updatedAt = progress.updatedAt.takeIf { it > 0L } ?: System.currentTimeMillis(),
        )
    }

    /**
     * Accepts the progress into the in-memory cache and persists it, either right away or throttled
     * to one write per [PERSIST_INTERVAL_MS]. Returns whether the progress was accepted.
     */
    private suspend fun submitProgress(
        accountId: String,
        progress: ShortDramaCachedProgress,
        force: Boolean,
        forceReport: Boolean,
    ): Boolean {
        val now = SystemClock.elapsedRealtime()
        val key = makeKey(progress, accountId)
        return cacheMutex.withLock {
            // The forced timestamp is recorded before the newer check, so even a stale forced save
            // leaves a report pending; maxOf keeps the newest.
            val isForceReport = forceReport && isReportable(progress)
            if (isForceReport) {
                val pendingForceUpdatedAt = pendingForceUpdatedAtMap[key] ?: 0L
                pendingForceUpdatedAtMap[key] = maxOf(pendingForceUpdatedAt, progress.updatedAt)
                updateReportableProgress(key, progress)
            }
            // When rejected, a forced save still rewrites the newest cached value marked as
            // awaiting a report.
            if (!acceptIfNewer(key, progress)) {
                val latest = latestAcceptedProgressMap[key]
                if (isForceReport && latest != null) {
                    // A newer progress is already cached; store it marked as awaiting a report.
                    pendingPersistMap.remove(key)
                    scheduledPersistJobs.remove(key)?.cancel()
                    writeToLocalStore(accountId, latest, pendingReport = true)
                    lastPersistAtMap[key] = now
                }
                return false
            }
            val hasPendingForceReport = pendingForceUpdatedAtMap.containsKey(key)
            if (force) {
                pendingPersistMap.remove(key)
                scheduledPersistJobs.remove(key)?.cancel()
                writeToLocalStore(accountId, progress, hasPendingForceReport)
                lastPersistAtMap[key] = now
                return true
            }
            val lastPersistAt = lastPersistAtMap[key]
            // Example: last write at 10,000 and now 11,200 schedule a flush in 1,800 ms.
            if (!force && lastPersistAt != null && now - lastPersistAt < PERSIST_INTERVAL_MS) {
                schedulePersist(
                    key,
                    PendingPersistProgress(accountId, progress, hasPendingForceReport),
                    PERSIST_INTERVAL_MS - (now - lastPersistAt),
                )
                return true
            }
            // First write for the key, or the interval has passed: write now and drop any deferred
            // value.
            pendingPersistMap.remove(key)
            scheduledPersistJobs.remove(key)?.cancel()
            writeToLocalStore(accountId, progress, pendingReport = hasPendingForceReport)
            lastPersistAtMap[key] = now
            true
        }
    }

    /** Reports the pending forced progress to the server until it is confirmed or superseded. */
    private suspend fun reportForcedProgress(
        accountId: String,
        key: ProgressCacheKey,
    ) {
        val reportMutex = cacheMutex.withLock {
            reportMutexMap.getOrPut(key) { Mutex() }
        }
        reportMutex.withLock {
            // Stops as soon as the logged-in account changes.
            while (currentAccountKey() == accountId) {
                val target = cacheMutex.withLock {
                    // These returns leave the function when nothing is pending or no reportable
                    // snapshot exists.
                    val forceUpdatedAt = pendingForceUpdatedAtMap[key] ?: return
                    val progress = latestReportableProgressMap[key] ?: return
                    ForceReportTarget(progress, forceUpdatedAt)
                }
                if (!isReportable(target.progress)) {
                    cacheMutex.withLock {
                        if (pendingForceUpdatedAtMap[key] == target.forceUpdatedAt) {
                            pendingForceUpdatedAtMap.remove(key)
                        }
                    }
                    return
                }

                val result = runCatching {
                    DramaRepository.reportProgress(toReportRequest(target.progress))
                }
                result.exceptionOrNull()?.let {
                    // runCatching also catches cancellation, so it is rethrown here.
                    if (it is CancellationException) throw it
                    CrashLogger.error(it)
                }
                // A thrown call counts as not reported.
                val reported = result.getOrDefault(false)

                val shouldContinue = cacheMutex.withLock {
                    val pendingForceUpdatedAt = pendingForceUpdatedAtMap[key] ?: return
                    if (!reported) {
                        // On failure with no newer forced save, the in-memory pending entry is
                        // dropped and the stored mark stays; otherwise the loop retries with the
                        // newer snapshot.
                        if (pendingForceUpdatedAt == target.forceUpdatedAt) {
                            pendingForceUpdatedAtMap.remove(key)
                            return
                        }
                        true
                    } else if (pendingForceUpdatedAt <= target.progress.updatedAt) {
                        pendingForceUpdatedAtMap.remove(key)
                        ShortDramaProgressRepository.clearPendingReport(accountId, key.dramaId)
                        false
                    } else {
                        true
                    }
                }
                if (!shouldContinue) return
            }
        }
    }

    private fun makeKey(
        progress: ShortDramaCachedProgress,
        accountId: String,
    ): ProgressCacheKey {
        // The key ignores the episode, so all episodes of a drama share one slot.
        return ProgressCacheKey(accountId = accountId, dramaId = progress.id)
    }

    private fun toReportRequest(progress: ShortDramaCachedProgress): DramaProgressReportRequest {
        return DramaProgressReportRequest(
            progress.id,
            progress.episodeVideoId,
            progress.episodeNo,
            progress.progressMs,
            progress.durationMs,
        )
    }

    private fun updateReportableProgress(
        key: ProgressCacheKey,
        progress: ShortDramaCachedProgress,
    ) {
        val current = latestReportableProgressMap[key]
        // Keeps only a strictly newer snapshot, as in acceptIfNewer.
        if (current != null && progress.updatedAt <= current.updatedAt) return
        latestReportableProgressMap[key] = progress
    }

    /** Gives the progress a strictly increasing updatedAt, never earlier than the current time. */
    private fun stampUpdatedAt(progress: ShortDramaCachedProgress): ShortDramaCachedProgress {
        val requested = progress.updatedAt.coerceAtLeast(System.currentTimeMillis())
        var stamped = requested
        while (true) {
            val last = lastOrderedUpdatedAt.get()
            // Example: with last at 5,000 and requested 5,000, the stamp becomes 5,001; a failed
            // compareAndSet rereads and retries.
            val next = maxOf(requested, last + 1L)
            if (lastOrderedUpdatedAt.compareAndSet(last, next)) {
                stamped = next
                break
            }
        }
        return progress.copy(updatedAt = stamped)
    }

    private suspend fun writeToLocalStore(
        accountId: String,
        progress: ShortDramaCachedProgress,
        pendingReport: Boolean,
    ) {
        // All local writes go through here, always together with the pendingReport flag.
        ShortDramaProgressRepository.saveProgress(accountId, progress, pendingReport)
    }
}
