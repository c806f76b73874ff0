/*
 * Gathers the pending crash logs into one zip archive, hands it to an uploader and turns each
 * result into an UploadStatus. A call to uploadCrashLog holds this instance's mutex for its whole
 * run. Under a 5-second limit, collectArchive prunes day-old files, lists the pending crashes and
 * zips them. The upload itself has a 20-second limit. Only a fully reported upload deletes the
 * archive; the Pending and Failed paths leave any created zip in the pending directory, where a
 * later collection prunes it once it is a day old. Cancellation is rethrown at every catch site
 * rather than being reported as a failure.
 */
package app.crashlog

import android.content.Context
import android.text.format.DateUtils
import com.dx.show.app.core.upload.UploadProgressListener
import java.io.File
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import app.logging.ArchiveResult
import app.logging.CrashLogger
import app.logging.ZipArchiver

/**
 * nowMillis supplies both the stale-file cutoff and the archive name timestamp, and
 * uploaderFactory may return null to signal that no uploader can be built.
 */
class PendingCrashLogUploader(
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
    private val uploaderFactory: (Context) -> Uploader? = CrashLogUploadManager::createUploader,
    private val nowMillis: () -> Long = { System.currentTimeMillis() }
) {
    // Locked for the whole of uploadCrashLog, so two uploads on the same instance never archive or
    // send at the same time.
    private val mutex = Mutex()

    // The random UUID keeps names distinct even when two archives are built in the same
    // millisecond.
    private fun buildArchiveName(timestamp: Long): String =
        "crash_${timestamp}_${UUID.randomUUID()}.zip"

    /** Deletes zip archives and partial files in [directory] that are older than one day. */
    private fun deleteStaleFiles(directory: File, now: Long) {
        // DAY_IN_MILLIS is 24 hours, so a file last modified 25 hours ago is deleted.
        val cutoff = now - DateUtils.DAY_IN_MILLIS
        (directory.listFiles() ?: emptyArray())
            .asSequence()
            .filter(File::isFile)
            .filter { file ->
                (file.extension.equals("zip", ignoreCase = true) || file.name.endsWith(".part")) &&
                    file.lastModified() < cutoff
            }
            .forEach { file ->
                runCatching { file.delete() }
            }
    }

    /**
     * Collects pending local crash logs into one archive under the crash-log pending directory.
     */
    private suspend fun collectArchive(context: Context): ArchiveResult = withContext(ioDispatcher) {
        // Stops before any disk work if the caller was cancelled while switching to ioDispatcher.
        currentCoroutineContext().ensureActive()
        val pendingDir = CrashLogger.getPendingDirectory(context)
        // A directory that cannot be created raises an exception, which uploadCrashLog reports as
        // ARCHIVE_FAILED.
        if (!pendingDir.exists() && !pendingDir.mkdirs()) {
            throw IllegalStateException("Unable to create crash log pending directory")
        }

        // Pruning runs on every collection, even when no logs turn out to be pending.
        deleteStaleFiles(pendingDir, nowMillis())

        val sources = CrashLogger.listPendingCrashes(context)
        if (sources.isEmpty()) {
            return@withContext ArchiveResult.NoLogs
        }

        val archive = File(pendingDir, buildArchiveName(nowMillis()))
        // The caller's context is captured so ZipArchiver can poll ensureActive between steps;
        // when the 5-second timeout cancels this coroutine, the next poll throws and archiving
        // stops.
        val callerContext = currentCoroutineContext()
        ZipArchiver.createArchive(sources, archive, callerContext::ensureActive)
    }

    // A failed delete is only logged and never changes the upload result, but cancellation still
    // propagates.
    private suspend fun cleanupArchive(archive: File) {
        try {
            withContext(ioDispatcher) {
                archive.delete()
            }
        } catch (throwable: CancellationException) {
            throw throwable
        } catch (throwable: Exception) {
            logStage("stage=archive_cleanup_failed, exception=${throwable.javaClass.simpleName}")
        }
    }

    // Both levels are written under the same CrashLogUpload tag.
    private fun logStage(message: String, isError: Boolean = false) {
        if (isError) {
            CrashLogger.error("CrashLogUpload", message)
            return
        }
        CrashLogger.info("CrashLogUpload", message)
    }

    /** Follows the cause chain at most 16 levels deep, stopping at a self-referencing cause. */
    private fun Throwable.rootCause(): Throwable {
        var current = this
        // For A caused by B caused by C, the result is C; a cycle longer than one link ends after
        // 16 steps at whatever cause was reached.
        repeat(16) {
            val cause = current.cause
            if (cause == null || cause === current) {
                return current
            }
            current = cause
        }
        return current
    }

    /** Archives pending crash logs and uploads them with the uploader from [uploaderFactory]. */
    suspend fun uploadCrashLog(
        context: Context,
        fallbackSessionId: String?,
        progressListener: UploadProgressListener
    ): UploadStatus = mutex.withLock {
        logStage("stage=submission_start")
        val appContext = context.applicationContext
        val archive = try {
            // A null result here means the 5,000 ms limit expired.
            withTimeoutOrNull(5_000L) {
                collectArchive(appContext)
            }
        } catch (throwable: CancellationException) {
            throw throwable
        } catch (throwable: Exception) {
            logStage(
                "stage=archive_failed, exception=${throwable.javaClass.simpleName}",
                isError = true
            )
            return UploadStatus.Failed(UploadError.ARCHIVE_FAILED)
        }

        if (archive == null) {
            return UploadStatus.Failed(UploadError.ARCHIVE_TIMEOUT)
        }

        // NoLogs returns early, so every line below sees archive as Created.
        when (archive) {
            ArchiveResult.NoLogs -> {
                logStage("stage=archive_empty")
                return UploadStatus.NoLogs
            }
            is ArchiveResult.Created -> {
                logStage(
                    "stage=archive_ready, entryCount=${archive.sourceCount}, " +
                        "sourceBytes=${archive.sourceBytes}, archiveBytes=${archive.archiveBytes}"
                )
            }
        }

        val uploader = uploaderFactory(appContext)
        // The archive stays on disk, and the result is Pending with the archived entry count so
        // the caller can retry later.
        if (uploader == null) {
            logStage("stage=uploader_unavailable", isError = true)
            return UploadStatus.Pending(
                entryCount = archive.sourceCount,
                reason = UploadFailureReason.CREDENTIALS_UNAVAILABLE
            )
        }

        // A blank session id, such as "  ", is sent as a null crashId.
        val request = CrashLogUploadRequest(
            archiveFile = archive.archive,
            crashId = if (fallbackSessionId.isNullOrBlank()) null else fallbackSessionId,
            entryCount = archive.sourceCount,
            sourceBytes = archive.sourceBytes,
            onProgress = progressListener
        )
        val outcome = try {
            // Up to 20,000 ms for the upload; a timeout yields null and is reported as
            // UPLOAD_TIMEOUT below.
            withTimeoutOrNull(20_000L) {
                uploader.upload(request)
            }
        } catch (throwable: CancellationException) {
            throw throwable
        } catch (throwable: Exception) {
            // The innermost cause is logged, so an exception wrapped by the uploader reports its
            // underlying class and message.
            val rootCause = throwable.rootCause()
            logStage(
                "stage=upload_failed, exception=${rootCause.javaClass.simpleName}, msg=${rootCause.message ?: ""}",
                isError = true
            )
            return UploadStatus.Pending(
                entryCount = archive.sourceCount,
                reason = UploadFailureReason.UPLOAD_FAILED
            )
        }

        if (outcome == null) {
            logStage("stage=upload_timeout", isError = true)
            return UploadStatus.Pending(
                entryCount = archive.sourceCount,
                reason = UploadFailureReason.UPLOAD_TIMEOUT
            )
        }

        // Only UploadedAndReported deletes the archive; CredentialUnavailable keeps it for a later
        // attempt.
        return when (outcome) {
            UploadResult.CredentialUnavailable -> UploadStatus.Pending(
                entryCount = archive.sourceCount,
                reason = UploadFailureReason.CREDENTIALS_UNAVAILABLE
            )
            UploadResult.UploadedAndReported -> {
                cleanupArchive(archive.archive)
                UploadStatus.Uploaded(archive.sourceCount)
            }
        }
    }

    companion object {
        /**
         * Callers of getInstance() share this instance and its mutex. A separately constructed uploader
         * has its own lock and is not serialised against them.
         */
        private val instance = PendingCrashLogUploader()

        /**
         * Always returns the single instance created when the companion object is initialised.
         */
        fun getInstance(): PendingCrashLogUploader = instance
    }
}
