/*
 * Runs one upload through the Aliyun VOD compose SDK and suspends until the SDK callbacks report
 * an outcome. It creates the compose instance, initializes it and starts a video or image upload
 * with a callback object. Each callback feeds a single CompletableDeferred, and the function
 * awaits it. An expired token gets at most one credential refresh. Whether the upload succeeds,
 * fails or is cancelled, cleanup cancels any pending refresh, cancels an unfinished upload and
 * releases the SDK instance on the main dispatcher. The callback and the cleanup share local
 * flags, the refresh job and the retry and progress counters.
 */
package com.dx.show.app.core.util

import android.content.Context
import android.os.SystemClock
import com.aliyun.svideosdk.editor.AliyunIVodCompose
import com.dx.show.app.core.upload.UploadProgressListener
import com.dx.show.app.core.upload.notifyProgress
import com.dx.show.app.core.util.SocialPublishLogger.PublishFlow
import app.error.ErrorTextUtils
import app.logging.CrashLogger
import com.dx.show.app.core.util.AliyunUploadManager.UploadMediaType
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal suspend fun CoroutineScope.uploadWithVodFlow(
    flow: PublishFlow?,
    mediaType: UploadMediaType,
    createCompose: () -> AliyunIVodCompose,
    context: Context,
    videoPath: String,
    title: String,
    coverPath: String,
    onUploadSuccess: (() -> Unit)?,
    onProgress: UploadProgressListener?,
    fileSize: Long,
    refreshUploadAuth: (suspend () -> String)?,
) {
    // Start time for the costMs value logged on success.
    val uploadStartTime = SystemClock.elapsedRealtime()
    flow?.logInfo(
        "aliyun_sdk_instance_create_started",
        "mediaType" to mediaType,
    )
    val compose = createCompose()
    flow?.logInfo(
        "aliyun_sdk_instance_created",
        "mediaType" to mediaType,
    )
    // Single outcome signal: whichever callback completes it first wins, and every callback
    // returns early once it is no longer active.
    val completion = CompletableDeferred<Unit>()
    // Allows only one refresh attempt. A second token expiry fails the upload instead of
    // refreshing again.
    val authRefreshAttempted = AtomicBoolean(false)
    // Kept so cleanup can cancel and join an in-flight refresh before the compose instance is
    // released.
    var refreshJob: Job? = null
    // These two flags decide whether cleanup must call cancelUpload.
    var uploadStarted = false
    var successCompleted = false
    var retryCount = 0
    // Starting at -1 makes the first progress callback log the 0% checkpoint.
    var lastLoggedProgress = -1

    // Cleanup order matters: the refresh job is joined first, then an unfinished upload is
    // cancelled, and release runs in finally so it happens even if cancelling fails.
    suspend fun cancelAndRelease() {
        refreshJob?.cancelAndJoin()
        fun releaseCompose() {
            flow?.logInfo(
                "aliyun_sdk_release_requested",
                "mediaType" to mediaType,
            )
            try {
                compose.release()
                flow?.logInfo(
                    "aliyun_sdk_release_returned",
                    "mediaType" to mediaType,
                )
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                CrashLogger.error(
                    "AliyunUploadManager",
                    "Release uploader failed",
                    error,
                )
            }
        }
        try {
            try {
                if (uploadStarted && !successCompleted) {
                    compose.cancelUpload()
                }
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                CrashLogger.error(
                    "AliyunUploadManager",
                    "Cancel upload failed",
                    error,
                )
            }
        } finally {
            releaseCompose()
        }
    }
    try {
        flow?.logInfo(
            "aliyun_sdk_init_started",
            "mediaType" to mediaType,
        )
        // The SDK is initialized with the application context, not the given context. A non-zero
        // code throws into the catch below, where only release runs because no upload has started
        // yet.
        val initCode = compose.init(context.applicationContext)
        flow?.logInfo(
            "aliyun_sdk_init_completed",
            "mediaType" to mediaType,
            "code" to initCode,
        )
        if (initCode != 0) {
            throw IllegalStateException("初始化阿里云上传失败：$initCode")
        }
        val callback = object : AliyunIVodCompose.AliyunIVodUploadCallBack {
            override fun onUploadTokenExpired() {
                // SDK callbacks are not suspending, so the refresh work is launched in the
                // receiver scope. The active check is repeated inside because the upload may
                // finish before the coroutine runs.
                if (!completion.isActive) return
                launch {
                    if (!completion.isActive) return@launch
                    // If no refresher was supplied, or a refresh was already tried, the expiry
                    // fails the upload.
                    if (refreshUploadAuth == null || !authRefreshAttempted.compareAndSet(false, true)) {
                        flow?.logEvent(
                            "aliyun_sdk_token_expired_callback", null,
                            "mediaType" to mediaType,
                        )
                        completion.completeExceptionally(
                            IllegalStateException("上传凭证已过期，请重试"),
                        )
                        return@launch
                    }
                    refreshJob = launch {
                        try {
                            val auth = refreshUploadAuth()
                            // The upload may have ended while the new auth was being fetched. In
                            // that case the compose instance is left untouched.
                            if (!completion.isActive) return@launch
                            val refreshCode = compose.refreshWithUploadAuth(auth)
                            if (refreshCode != 0) {
                                // A non-zero refresh code lands in the catch below, which logs it
                                // and fails the upload.
                                throw IllegalStateException("续期上传失败：$refreshCode")
                            }
                        } catch (error: CancellationException) {
                            throw error
                        } catch (error: Exception) {
                            CrashLogger.error(
                                "AliyunUploadManager",
                                "Refresh upload credential failed",
                                error,
                            )
                            completion.completeExceptionally(error)
                        }
                    }
                }
            }

            override fun onUploadRetry(code: String?, message: String?) {
                if (!completion.isActive) return
                // Counts retries so they show up in the retry, resume, success and failure logs.
                retryCount += 1
                flow?.logInfo(
                    "aliyun_sdk_upload_retry",
                    "mediaType" to mediaType,
                    "code" to code,
                    "retryCount" to retryCount,
                )
                CrashLogger.warn(
                    "AliyunUploadRetry: ${code ?: ""} ${ErrorTextUtils.pickMessage(message, "")}",
                )
            }

            override fun onUploadRetryResume() {
                if (!completion.isActive) return
                flow?.logInfo(
                    "aliyun_sdk_upload_retry_resumed",
                    "mediaType" to mediaType,
                    "retryCount" to retryCount,
                )
                CrashLogger.debug("AliyunUploadRetryResume")
            }

            override fun onUploadSucceed() {
                if (!completion.isActive) return
                flow?.logInfo(
                    "aliyun_sdk_upload_succeeded_callback",
                    "mediaType" to mediaType,
                    "retryCount" to retryCount,
                    "costMs" to (SystemClock.elapsedRealtime() - uploadStartTime),
                )
                completion.complete(Unit)
            }

            override fun onUploadFailed(code: String?, message: String?) {
                if (!completion.isActive) return
                flow?.logEvent(
                    "aliyun_sdk_upload_failed_callback", null,
                    "mediaType" to mediaType,
                    "code" to code,
                    "retryCount" to retryCount,
                )
                completion.completeExceptionally(
                    IllegalStateException(message ?: "上传失败：${code ?: ""}"),
                )
            }

            override fun onUploadProgress(uploadedSize: Long, totalSize: Long) {
                if (!completion.isActive) return
                onProgress?.notifyProgress(uploadedSize, totalSize)
                // Uploaded bytes are clamped to the total, and a zero total yields 0 to avoid
                // dividing by zero. For example, 600 of 1000 bytes gives 60%.
                val progress = if (totalSize > 0L) {
                    (uploadedSize.coerceIn(0L, totalSize) * 100L / totalSize).toInt()
                } else {
                    0
                }
                // Only log progress in 25% steps
                val checkpoint = progress / 25 * 25
                // Continuing the example, 60% rounds down to checkpoint 50, which is logged only
                // if it is above the last one. Each of 0, 25, 50, 75 and 100 is therefore logged
                // at most once.
                if (checkpoint > lastLoggedProgress) {
                    lastLoggedProgress = checkpoint
                    flow?.logInfo(
                        "aliyun_sdk_upload_progress",
                        "mediaType" to mediaType,
                        "percent" to checkpoint.coerceAtMost(100),
                    )
                }
            }
        }
        flow?.logInfo(
            "aliyun_sdk_callback_registered",
            "mediaType" to mediaType,
        )
        flow?.logInfo(
            "aliyun_sdk_upload_start_requested",
            "mediaType" to mediaType,
        )
        // Set before the start call so cleanup still calls cancelUpload if that call throws.
        uploadStarted = true
        val uploadCode = when (mediaType) {
            UploadMediaType.VIDEO -> {
                compose.uploadVideoWithVod(videoPath, title, coverPath, callback)
            }

            UploadMediaType.IMAGE -> {
                // For images, videoPath is passed as the file to upload.
                compose.uploadImageWithVod(videoPath, title, coverPath, callback)
            }
        }
        flow?.logInfo(
            "aliyun_sdk_upload_start_returned",
            "mediaType" to mediaType,
            "code" to uploadCode,
        )
        // A failed start is routed through completion, so await throws and the same catch path
        // handles it.
        if (uploadCode != 0) {
            completion.completeExceptionally(
                IllegalStateException("启动上传失败：$uploadCode"),
            )
        }
        // Throws the failure stored by a callback. If the scope is cancelled, it throws
        // CancellationException instead.
        completion.await()
        // Marks success so cleanup skips cancelUpload. If onUploadSuccess then throws, cleanup
        // still only releases.
        successCompleted = true
        onUploadSuccess?.invoke()
        // Reports the full fileSize as done, whatever the last SDK progress callback said.
        onProgress?.notifyProgress(fileSize, fileSize)
    } catch (error: Throwable) {
        // Only ordinary exceptions are logged. Cancellations and Errors pass through unlogged but
        // are still rethrown after cleanup.
        if (error is Exception && error !is CancellationException) {
            CrashLogger.error(
                "AliyunUploadManager",
                "Upload operation failed",
                error,
            )
        }
        // Deactivates completion so late SDK callbacks return immediately.
        completion.cancel()
        // NonCancellable lets cleanup finish even when the caller's coroutine was cancelled.
        withContext(NonCancellable + Dispatchers.Main) {
            cancelAndRelease()
        }
        throw error
    }
    // The success path runs the same cleanup after onUploadSuccess and the final progress report.
    completion.cancel()
    withContext(NonCancellable + Dispatchers.Main) {
        cancelAndRelease()
    }
}
