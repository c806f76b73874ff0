/*
 * Describes one uploaded file: only mediaUrl and provider are required, the other fields default
 * to empty, and tencentFileId defaults to null.
 */
package com.dx.show.app.data.model.entities

data class UploadedMedia(
    val mediaUrl: String,
    val provider: UploadProvider,
    val mediaId: String = "",
    val fileUrl: String = "",
    val coverUrl: String = "",
    val tencentFileId: String? = null
)
