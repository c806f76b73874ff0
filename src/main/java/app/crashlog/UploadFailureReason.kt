package app.crashlog

import java.util.Locale

/**
 * Why an archived crash log is still waiting for upload.
 */
enum class UploadFailureReason {
    CREDENTIALS_UNAVAILABLE,
    UPLOAD_FAILED,
    UPLOAD_TIMEOUT;

    fun statusText(): String = "pending_" + name.lowercase(Locale.ROOT)
}
