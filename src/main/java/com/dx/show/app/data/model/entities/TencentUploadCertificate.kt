/*
 * Holds short-lived upload credentials, with each field read by Gson from a capitalized JSON key
 * such as SecretId.
 */
package com.dx.show.app.data.model.entities

import com.google.gson.annotations.SerializedName

class TencentUploadCertificate(
    @SerializedName("SecretId")
    val secretId: String = "",

    @SerializedName("SecretKey")
    val secretKey: String = "",

    @SerializedName("Token")
    val token: String = "",

    @SerializedName("ExpiredTime")
    val expiredTime: Long = 0
)
