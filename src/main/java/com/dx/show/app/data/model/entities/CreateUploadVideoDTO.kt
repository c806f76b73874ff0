/*
 * Describes a video upload request: title and fileName are required, and the other fields default
 * to empty or null.
 */
package com.dx.show.app.data.model.entities

data class CreateUploadVideoDTO(
    val title: String,
    val fileName: String,
    val coverUrl: String = "",
    val description: String = "",
    val tags: String = "",
    val cateId: Long? = null,
    val fileSize: Long? = null
)
