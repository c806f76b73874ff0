/*
 * Pairs a media id and provider name with optional Aliyun upload credentials for a video upload.
 */
package com.dx.show.app.data.model.entities

data class MediaVideoUploadVO(
    val mediaId: String? = null,
    val provider: String? = null,
    val uploadCredentials: AliyunUploadCredential? = null,
)
