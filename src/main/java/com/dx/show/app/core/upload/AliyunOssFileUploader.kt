/*
 * Uploads one local file to OSS with STS credentials and turns the SDK's callback-based
 * asyncPutObject into a suspending call. upload checks the file, the content type and the
 * credential expiry, builds the result URL via OssUrlBuilder, creates a fresh OSSClient, and then
 * suspends until onSuccess, onFailure or coroutine cancellation. An AtomicBoolean shared by the
 * progress callback, both completion callbacks and the cancellation handler lets only the first
 * terminal event resume the continuation, and it stops progress reports after that. Upload
 * failures surface as ResultCode, while cancellation is rethrown unchanged.
 */
package com.dx.show.app.core.upload

import android.content.Context

import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask
import com.alibaba.sdk.android.oss.model.ObjectMetadata
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult

import app.logging.CrashLogger
import app.net.HttpClientFactory

import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * 阿里云 OSS 文件上传实现 — 使用 STS 临时凭证通过 SDK 完成上传。
 */
internal class AliyunOssFileUploader(context: Context) : FileUploader {

    /**
     * Only the application context is kept, so the uploader holds no reference to a caller's
     * activity.
     */
    private val appContext = context.applicationContext

    /**
     * Started, succeeded and cancelled stages are logged as warnings, and failures as errors.
     */
    private fun logStage(message: String, isError: Boolean = false) =
        if (isError) CrashLogger.error(LOG_TAG, message) else CrashLogger.warn(LOG_TAG, message)

    /**
     * Appends the time since startedAt in truncated milliseconds; for example, a difference of
     * 1,500,400,000 ns yields elapsedMs=1500.
     */
    private fun withElapsedTime(message: String, startedAt: Long): String =
        "$message, elapsedMs=${TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startedAt)}"

    override suspend fun upload(
        request: OssFileUploadRequest,
        credential: OssUploadCredential
    ): OssFileUploadResult {
        // These checks run before the try block, so they throw IllegalArgumentException rather
        // than ResultCode; a zero-length file is rejected too.
        require(
            request.file.isFile &&
                request.file.canRead() &&
                request.file.length() > 0
        ) { "OSS upload file is not readable" }
        require(request.contentType.isNotBlank()) { "OSS upload contentType is blank" }
        // isExpired already counts a credential as expired 30 s before its real expiry, so a token
        // with 20 s left is refused here.
        require(!credential.isExpired()) { "OSS upload credential is expired" }

        // The URL is derived from the credential alone before any network work and is returned
        // unchanged on success.
        val fileUrl = OssUrlBuilder.buildUploadUrl(credential)
        val startedAt = System.nanoTime()
        logStage("operation=PutObject, state=started, contentType=${request.contentType}, fileBytes=${request.file.length()}")

        // A new client is built on every call from that call's key, secret and token, so no client
        // is shared between uploads.
        val ossClient = OSSClient(
            appContext,
            credential.endpoint,
            OSSStsTokenCredentialProvider(
                credential.accessKeyId,
                credential.accessKeySecret,
                credential.securityToken
            ),
            HttpClientFactory.ossConfiguration()
        )
        val sdkRequest = PutObjectRequest(
            credential.bucket,
            credential.objectKey,
            request.file.absolutePath,
            ObjectMetadata().apply { setContentType(request.contentType) }
        )

        try {
            return suspendCancellableCoroutine { continuation ->
                val callbackCompleted = AtomicBoolean(false)
                // Progress is forwarded only until completion or cancellation sets the flag, so
                // later SDK progress events are dropped.
                sdkRequest.progressCallback =
                    OSSProgressCallback<PutObjectRequest> { _, currentSize, totalSize ->
                        if (!callbackCompleted.get()) {
                            request.onProgress.notifyProgress(
                                currentSize,
                                totalSize
                            )
                        }
                    }
                // The task is kept in a reference so that the cancellation handler, registered
                // after asyncPutObject returns, can cancel it.
                val taskRef = AtomicReference<OSSAsyncTask<PutObjectResult>?>(null)
                taskRef.set(
                    ossClient.asyncPutObject(
                        sdkRequest,
                        object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
                            override fun onSuccess(
                                sdkRequest: PutObjectRequest,
                                result: PutObjectResult?
                            ) {
                                // compareAndSet lets only the first terminal event through,
                                // because the continuation may be resumed only once.
                                if (!callbackCompleted.compareAndSet(false, true)) return
                                // A null result is treated as a failure, since no status code
                                // would be available for OssFileUploadResult.
                                if (result == null) {
                                    logStage(withElapsedTime(
                                        "operation=PutObject, state=failed, result=empty",
                                        startedAt
                                    ), isError = true)
                                    continuation.resumeWithException(
                                        ResultCode("OSS SDK returned an empty PutObjectResult")
                                    )
                                    return
                                }
                                logStage(withElapsedTime(
                                    "operation=PutObject, state=succeeded, statusCode=${result.statusCode}",
                                    startedAt
                                ))
                                // Reports the file length as both current and total, so listeners
                                // always end with a complete report before the result is returned.
                                request.onProgress.notifyProgress(
                                    request.file.length(),
                                    request.file.length()
                                )
                                continuation.resume(
                                    OssFileUploadResult(
                                        fileUrl = fileUrl,
                                        statusCode = result.statusCode
                                    )
                                )
                            }

                            override fun onFailure(
                                request: PutObjectRequest,
                                clientException: ClientException?,
                                serviceException: ServiceException?
                            ) {
                                if (!callbackCompleted.compareAndSet(false, true)) return
                                // A service exception takes precedence when both exceptions are
                                // present; if neither is given, a ResultCode without a cause is
                                // produced.
                                val mappedError = when {
                                    serviceException != null -> {
                                        logStage(withElapsedTime(
                                            "operation=PutObject, state=failed, statusCode=${serviceException.statusCode}, errorCode=${serviceException.errorCode.orEmpty()}",
                                            startedAt
                                        ), isError = true)
                                        ResultCode(
                                            "OSS service rejected file upload",
                                            serviceException
                                        )
                                    }
                                    clientException != null -> {
                                        logStage(withElapsedTime(
                                            "operation=PutObject, state=failed, exception=${clientException.javaClass.simpleName}",
                                            startedAt
                                        ), isError = true)
                                        ResultCode(
                                            "OSS client failed to upload file",
                                            clientException
                                        )
                                    }
                                    else -> {
                                        logStage(withElapsedTime(
                                            "operation=PutObject, state=failed",
                                            startedAt
                                        ), isError = true)
                                        ResultCode(
                                            "OSS file upload failed"
                                        )
                                    }
                                }
                                continuation.resumeWithException(mappedError)
                            }
                        }
                    )
                )
                // The flag is set first so that any callback arriving afterwards returns without
                // resuming; then the SDK task is cancelled if one was stored.
                continuation.invokeOnCancellation {
                    callbackCompleted.set(true)
                    taskRef.get()?.cancel()
                }
            }
        } catch (e: CancellationException) {
            // Cancellation is logged but rethrown as is, so the calling coroutine still sees a
            // CancellationException rather than a ResultCode.
            logStage(withElapsedTime("operation=PutObject, state=cancelled", startedAt))
            throw e
        } catch (e: Exception) {
            // A ResultCode from the callbacks passes through unchanged; any other exception, such
            // as one thrown by asyncPutObject, is logged and wrapped.
            if (e !is ResultCode) {
                logStage(withElapsedTime(
                    "operation=PutObject, state=failed, exception=${e.javaClass.simpleName}",
                    startedAt
                ), isError = true)
                throw ResultCode("OSS file upload failed", e)
            }
            throw e
        }
    }

    companion object {
        private const val LOG_TAG = "AliyunOssUpload"
    }
}
