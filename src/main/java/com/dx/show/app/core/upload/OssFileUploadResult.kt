/*
 * Holds the upload outcome, the object URL and the HTTP status; toString hides the URL.
 */
package com.dx.show.app.core.upload

internal class OssFileUploadResult(
    val fileUrl: String,
    val statusCode: Int
) {
    override fun toString(): String =
        "OssFileUploadResult(fileUrl=[REDACTED], statusCode=$statusCode)"
}
