package app.crashlog

import java.util.Locale

/**
 * The stage at which a crash-log submission failed before anything was uploaded.
 */
enum class UploadError {
    ARCHIVE_FAILED,
    ARCHIVE_TIMEOUT,
    UNEXPECTED;

    fun statusText(): String = "failed_" + name.lowercase(Locale.ROOT)
}
