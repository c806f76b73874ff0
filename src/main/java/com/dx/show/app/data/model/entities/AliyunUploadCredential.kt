/*
 * Groups an Aliyun upload's request id, upload address and auth with the resulting video or image
 * ids and URLs.
 */
package com.dx.show.app.data.model.entities

/**
 * Each field defaults to an empty string, not null.
 */
data class AliyunUploadCredential(
    val requestId: String = "",
    val uploadAddress: String = "",
    val uploadAuth: String = "",
    val videoId: String = "",
    val imageId: String = "",
    val imageUrl: String = "",
    val mediaUrl: String = "",
    val fileUrl: String = ""
)
