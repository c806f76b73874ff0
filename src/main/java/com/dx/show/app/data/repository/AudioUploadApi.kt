/*
 * Fetches a short-lived audio upload token from the server and turns it into an OSS upload
 * credential, rejecting tokens that do not fit the file. The repository calls
 * requestAudioUploadToken with the filename first, then toUploadRequest with that same file's
 * extension.
 */
package com.dx.show.app.data.repository

import app.crashlog.ExpiryTimeParser
import app.network.VodResourceRoutes
import com.dx.show.app.core.upload.OssUploadCredential
import com.dx.show.app.data.model.entities.OssStsTokenVO
import com.dx.show.app.data.model.entities.parseApiData
import com.dx.show.app.data.model.entities.requireData
import com.google.gson.reflect.TypeToken
import rxhttp.toAwait
import rxhttp.wrapper.param.RxHttp

internal object AudioUploadApi {
    suspend fun requestAudioUploadToken(originalFilename: String): OssStsTokenVO =
        fetchAudioUploadToken(originalFilename)

    // Checks that the STS token covers this file's extension and object key, then builds the OSS credential.
    fun toUploadRequest(
        token: OssStsTokenVO,
        extension: String
    ): OssUploadCredential {
        // The extension check ignores case, so "M4A" passes when "m4a" is allowed. A null list
        // rejects every file.
        require(token.allowedExtensions.orEmpty().any { it.equals(extension, ignoreCase = true) }) {
            "Recording format is not allowed by the upload credential"
        }
        val objectKey = token.objectKey.orEmpty()
        // Trailing slashes are removed, so both "rec" and "rec/" require the key to begin with
        // "rec/".
        val prefix = token.uploadPrefix.orEmpty().trimEnd('/')
        // The key must sit under the prefix and end in the file's extension. For example, prefix
        // "rec" with key "rec/a1.m4a" passes for "m4a", but "other/a1.m4a" fails.
        require(
            prefix.isNotBlank() &&
                objectKey.startsWith("$prefix/") &&
                objectKey.substringAfterLast('.').equals(extension, ignoreCase = true)
        ) {
            "Audio upload object key does not match the credential"
        }
        // Throws IllegalStateException when the expiry time is absent or the parser returns null.
        val expiration = checkNotNull(token.expireTime?.let(ExpiryTimeParser::parse)) {
            "Audio upload credential expiration is missing"
        }
        val endpoint = token.ossEndpoint.orEmpty().let {
            // A bare host gets an https scheme. Blank values, or values that already contain a
            // scheme, pass through unchanged.
            if (it.isBlank() || "://" in it) it else "https://$it"
        }
        return OssUploadCredential(
            endpoint = endpoint,
            bucket = token.bucket.orEmpty(),
            objectKey = objectKey,
            accessKeyId = token.accessKeyId.orEmpty(),
            accessKeySecret = token.accessKeySecret.orEmpty(),
            securityToken = token.securityToken.orEmpty(),
            expiresAtEpochSeconds = expiration
        )
    }

    /**
     * Sends a GET request with the media type and original filename as parameters, then parses the
     * body into the token and requires its data, using the same failure message for both steps.
     */
    suspend fun fetchAudioUploadToken(originalFilename: String): OssStsTokenVO =
        RxHttp.get(VodResourceRoutes.ossStsUploadToken.url)
            .add("mediaType", "audio")
            .add("originalFilename", originalFilename)
            .toAwait<String>()
            .await()
            .parseApiData<OssStsTokenVO>("获取录音上传凭证失败", object : TypeToken<OssStsTokenVO>() {}.type)
            .requireData("获取录音上传凭证失败")
}
