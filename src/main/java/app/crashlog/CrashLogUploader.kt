/*
 * Uploads a crash log archive to OSS, then reports the resulting file URL. upload checks the
 * archive, fetches a credential for the request, sends the file as a zip with the caller's
 * progress listener and passes the returned URL to FileUrlHandler. The secondary constructor wires
 * in the Aliyun uploader and AppErrorLogRepository::reportFile.
 */
package app.crashlog

import android.content.Context
import app.logging.CrashLogger
import com.dx.show.app.core.upload.AliyunOssFileUploader
import com.dx.show.app.core.upload.FileUploader
import com.dx.show.app.core.upload.OssFileUploadRequest
import com.dx.show.app.data.repository.AppErrorLogRepository

internal class CrashLogUploader(
    private val credentialProvider: CredentialProvider,
    private val ossFileUploader: FileUploader,
    private val errorLogReporter: FileUrlHandler,
) : Uploader {
    constructor(
        context: Context,
        credentialProvider: CredentialProvider,
    ) : this(
        credentialProvider = credentialProvider,
        ossFileUploader = AliyunOssFileUploader(context),
        errorLogReporter = FileUrlHandler(AppErrorLogRepository::reportFile),
    )

    override suspend fun upload(request: CrashLogUploadRequest): UploadResult {
        // Throws IllegalArgumentException for a missing, non-file or unreadable archive before any
        // credential is fetched.
        require(request.archiveFile.isFile && request.archiveFile.canRead()) {
            "Crash log archive is not readable"
        }
        // An expired credential counts as none, so the result is CredentialUnavailable instead of
        // an upload attempt.
        val credential =
            credentialProvider
                .fetchCredential(request)
                ?.takeUnless { it.isExpired() }
            if (credential == null) {
            CrashLogger.warn(
                CRASH_LOG_UPLOAD_TAG,
                "stage=credential_unavailable",
            )
            return UploadResult.CredentialUnavailable
        }
        val uploaded =
            ossFileUploader.upload(
                OssFileUploadRequest(
                    file = request.archiveFile,
                    contentType = "application/zip",
                    onProgress = request.onProgress,
                ),
                credential = credential,
            )
        // Exceptions from the upload or from the report are not caught here and reach the caller.
        errorLogReporter.handleFileUrl(uploaded.fileUrl)
        return UploadResult.UploadedAndReported
    }

    private companion object {
        const val CRASH_LOG_UPLOAD_TAG = "CrashLogUpload"
    }
}
