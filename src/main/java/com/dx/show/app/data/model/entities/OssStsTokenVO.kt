/*
 * Carries temporary storage upload credentials plus endpoint, bucket, key prefix and allowed file
 * extensions.
 */
package com.dx.show.app.data.model.entities

class OssStsTokenVO(
    val requestId: String? = null,
    val accessKeyId: String? = null,
    val accessKeySecret: String? = null,
    val securityToken: String? = null,
    val expireTime: String? = null,
    val region: String? = null,
    val ossEndpoint: String? = null,
    val bucket: String? = null,
    val uploadPrefix: String? = null,
    val objectKey: String? = null,
    val allowedExtensions: List<String>? = null
) {
    /**
     * Returns a fixed string, so logging this object never prints the keys or the token.
     */
    override fun toString(): String = "OssStsTokenVO([REDACTED])"
}
