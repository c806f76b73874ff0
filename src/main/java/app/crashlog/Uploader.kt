/*
 * Contract for sending one crash log request and returning its outcome.
 */
package app.crashlog

interface Uploader {
    suspend fun upload(request: CrashLogUploadRequest): UploadResult
}
