/*
 * Callback for byte-level upload progress, with DEFAULT as a no-op listener.
 */
package com.dx.show.app.core.upload

fun interface UploadProgressListener {
    fun onProgress(uploadedBytes: Long, totalBytes: Long)

    companion object {
        val DEFAULT: UploadProgressListener = UploadProgressListener { _, _ -> }
    }
}
