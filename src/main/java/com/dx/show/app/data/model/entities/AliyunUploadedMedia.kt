/*
 * Describes one uploaded media item by id and media, file and cover URLs, each defaulting to an
 * empty string.
 */
package com.dx.show.app.data.model.entities

data class AliyunUploadedMedia(
    val mediaId: String = "",
    val mediaUrl: String = "",
    val fileUrl: String = "",
    val coverUrl: String = ""
)
