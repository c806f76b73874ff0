/*
 * Uploads a local file to a Tencent COS bucket with temporary session credentials and suspends
 * until the SDK reports a result. The SDK's callback result is bridged into a CompletableDeferred
 * that the coroutine awaits, and progress goes to the caller's listener meanwhile. An
 * AtomicBoolean lets only the first callback settle that deferred, and teardown also sets it.
 * After the wait, the code detaches the result listener and cancels the task unless the upload
 * ended normally, then rethrows any captured failure. CertificateCredentialProvider turns the
 * certificate into the session credentials the service signs with.
 */
package com.dx.show.app.core.upload

import android.content.Context
import app.logging.CrashLogger
import com.dx.show.app.data.model.entities.TencentUploadCertificate
import com.dx.show.app.data.model.entities.TencentUploadParameters
import com.tencent.cos.xml.CosXmlService
import com.tencent.cos.xml.CosXmlServiceConfig
import com.tencent.cos.xml.exception.CosXmlClientException
import com.tencent.cos.xml.exception.CosXmlServiceException
import com.tencent.cos.xml.listener.CosXmlProgressListener
import com.tencent.cos.xml.listener.CosXmlResultListener
import com.tencent.cos.xml.model.CosXmlRequest
import com.tencent.cos.xml.model.CosXmlResult
import com.tencent.cos.xml.transfer.COSXMLUploadTask
import com.tencent.cos.xml.transfer.TransferConfig
import com.tencent.cos.xml.transfer.TransferManager
import com.tencent.qcloud.core.auth.BasicLifecycleCredentialProvider
import com.tencent.qcloud.core.auth.QCloudLifecycleCredentials
import com.tencent.qcloud.core.auth.SessionQCloudCredentials
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext

suspend fun uploadToTencentCos(
    context: Context,
    uploadPath: String,
    parameters: TencentUploadParameters,
    progressListener: UploadProgressListener,
    onComplete: () -> Unit
) {
    withContext(Dispatchers.IO) {
        // Fails before any service or task is created when no temporary certificate is present.
        val certificate = parameters.tempCertificate
            ?: throw IllegalStateException("腾讯上传缺少临时凭证")

        val cosService = CosXmlService(
            context.applicationContext,
            CosXmlServiceConfig.Builder()
                .setRegion(parameters.storageRegion)
                .isHttps(true)
                .setDebuggable(false)
                .builder(),
            CertificateCredentialProvider(certificate)
        )

        val completion = CompletableDeferred<Unit>()
        // Shared by both result callbacks and by teardown, so a late or second callback returns
        // without touching completion.
        val finished = AtomicBoolean(false)
        var uploadTask: COSXMLUploadTask? = null
        var normalCompletion = false
        // Holds the error instead of throwing at once, so teardown runs first, including for a
        // CancellationException raised by await.
        var failure: Throwable? = null

        try {
            val transferManager = TransferManager(cosService, TransferConfig.Builder().build())
            // The object key is mediaStoragePath and the local source file is uploadPath.
            val task = transferManager.upload(
                parameters.storageBucket,
                parameters.mediaStoragePath,
                uploadPath,
                null
            )
            uploadTask = task

            task.setCosXmlProgressListener(object : CosXmlProgressListener {
                override fun onProgress(progress: Long, total: Long) {
                    // Progress is forwarded only until the deferred is settled or cancelled;
                    // notifyProgress logs listener errors other than cancellation.
                    if (completion.isActive) {
                        progressListener.notifyProgress(progress, total)
                    }
                }
            })

            task.setCosXmlResultListener(object : CosXmlResultListener {
                override fun onFail(
                    request: CosXmlRequest,
                    exception: CosXmlClientException?,
                    serviceException: CosXmlServiceException?
                ) {
                    if (!finished.compareAndSet(false, true)) return
                    // A service-side error is preferred over a client-side one as the wrapped
                    // cause.
                    val cause = serviceException ?: exception
                    completion.completeExceptionally(
                        IllegalStateException("腾讯文件上传失败，请重试", cause)
                    )
                }

                override fun onSuccess(request: CosXmlRequest, result: CosXmlResult) {
                    if (!finished.compareAndSet(false, true)) return
                    try {
                        // onComplete runs before the deferred completes, so the caller resumes
                        // only afterwards; if it throws, that error becomes the failure and the
                        // task is still cancelled in teardown.
                        onComplete()
                        completion.complete(Unit)
                    } catch (error: Exception) {
                        CrashLogger.error("TencentCosUpload", "Persist COS completion failed", error)
                        completion.completeExceptionally(error)
                    }
                }
            })

            completion.await()
            // This is the only path that leaves the task uncancelled.
            normalCompletion = true
        } catch (error: Throwable) {
            failure = error
        }

        finished.set(true)
        // Cancelling makes completion inactive so progress callbacks stop; it has no effect if the
        // deferred already settled.
        completion.cancel()
        // Detach listeners and cancel an unfinished upload even if the caller was cancelled.
        withContext(NonCancellable + Dispatchers.IO) {
            try {
                // The nested try/finally lets the cancel step run even when detaching the listener
                // fails.
                try {
                    uploadTask?.setCosXmlResultListener(null)
                } catch (error: Exception) {
                    CrashLogger.error("TencentCosUpload", "Detach COS listener failed", error)
                }
            } finally {
                if (!normalCompletion) {
                    try {
                        uploadTask?.cancel()
                    } catch (error: Exception) {
                        CrashLogger.error("TencentCosUpload", "Cancel COS upload failed", error)
                    }
                }
            }
        }
        // Rethrown only after teardown, so the caller sees the upload or cancellation error
        // itself.
        failure?.let { throw it }
    }
}

private class CertificateCredentialProvider(
    private val certificate: TencentUploadCertificate
) : BasicLifecycleCredentialProvider() {
    /**
     * Each refresh reuses the same certificate, starting validity now in seconds and ending at its
     * expiredTime.
     */
    override fun fetchNewCredentials(): QCloudLifecycleCredentials {
        return SessionQCloudCredentials(
            certificate.secretId,
            certificate.secretKey,
            certificate.token,
            System.currentTimeMillis() / 1000,
            certificate.expiredTime
        )
    }
}
