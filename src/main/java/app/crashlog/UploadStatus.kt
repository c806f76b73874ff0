/*
 * Upload states, each exposing a status string. Pending and Failed take it from statusText on
 * their reason or stage, and the others use fixed values.
 */
package app.crashlog

sealed interface UploadStatus {
    val status: String

    data class Pending(val entryCount: Int, val reason: UploadFailureReason) : UploadStatus {
        override val status: String = reason.statusText()
    }
    data object NoLogs : UploadStatus { override val status = "no_logs" }
    data class Uploaded(val sourceCount: Int) : UploadStatus { override val status = "uploaded" }
    data class Failed(val stage: UploadError) : UploadStatus { override val status = stage.statusText() }
}
