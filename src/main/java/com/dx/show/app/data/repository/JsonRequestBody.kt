/*
 * Wraps a JSON string as an OkHttp request body with a UTF-8 JSON content type, delegating its
 * length and writing to a body built from that string.
 */
package com.dx.show.app.data.repository

import java.io.IOException
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okio.BufferedSink

class JsonRequestBody(json: String) : RequestBody() {
    private val delegate: RequestBody =
        json.toRequestBody("application/json; charset=utf-8".toMediaType())

    override fun contentType(): MediaType? = delegate.contentType()

    @Throws(IOException::class)
    override fun contentLength(): Long = delegate.contentLength()

    /**
     * Marked one-shot, so OkHttp will not replay this body on retries.
     */
    override fun isOneShot(): Boolean = true

    @Throws(IOException::class)
    override fun writeTo(sink: BufferedSink) {
        delegate.writeTo(sink)
    }
}
