/*
 * Holds the file, the MIME type and the progress listener for one upload; toString hides the path
 * but shows the file size.
 */
package com.dx.show.app.core.upload

import java.io.File

internal class OssFileUploadRequest(
    val file: File,
    val contentType: String,
    val onProgress: UploadProgressListener = UploadProgressListener.DEFAULT
) {
    override fun toString(): String =
        "OssFileUploadRequest(file=[REDACTED], contentType=$contentType, bytes=${file.length()})"
}
