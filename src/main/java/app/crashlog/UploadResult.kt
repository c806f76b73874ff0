/*
 * Outcomes of a completed upload call: uploaded and reported, or no usable credential.
 */
package app.crashlog

sealed interface UploadResult {
    data object UploadedAndReported : UploadResult

    data object CredentialUnavailable : UploadResult
}
