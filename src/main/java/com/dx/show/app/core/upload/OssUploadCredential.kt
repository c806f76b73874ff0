/*
 * Holds the STS credential and target location for one OSS upload; init rejects any blank string
 * field, and toString masks them all.
 */
package com.dx.show.app.core.upload

internal class OssUploadCredential(
    val endpoint: String,
    val bucket: String,
    val objectKey: String,
    val accessKeyId: String,
    val accessKeySecret: String,
    val securityToken: String,
    val expiresAtEpochSeconds: Long
) {
    /**
     * Returns true once expiry is at most 30 s after now; for example, expiry 1000 with now 970
     * gives 1000 <= 1000, which is expired.
     */
    fun isExpired(nowEpochSeconds: Long = System.currentTimeMillis() / 1000): Boolean =
        expiresAtEpochSeconds <= nowEpochSeconds + 30

    companion object {}

    init {
        require(endpoint.isNotBlank()) { "OSS endpoint is blank" }
        require(bucket.isNotBlank()) { "OSS bucket is blank" }
        require(objectKey.isNotBlank()) { "OSS objectKey is blank" }
        require(accessKeyId.isNotBlank()) { "OSS accessKeyId is blank" }
        require(accessKeySecret.isNotBlank()) { "OSS accessKeySecret is blank" }
        require(securityToken.isNotBlank()) { "OSS securityToken is blank" }
    }

    override fun toString(): String =
        "OssUploadCredential(endpoint=[REDACTED], bucket=[REDACTED], objectKey=[REDACTED], credentials=[REDACTED])"
}
