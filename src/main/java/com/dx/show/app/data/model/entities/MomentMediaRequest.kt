/*
 * Holds one moment media item as an immutable value, compared by its field values.
 */
package com.dx.show.app.data.model.entities

/**
 * Only mediaType and mediaUrl must be passed; every other field defaults to null.
 */
data class MomentMediaRequest(
    val mediaType: Int,
    val mediaUrl: String,
    val tencentFileId: String? = null,
    val coverTencentFileId: String? = null,
    val coverUrl: String? = null,
    val width: Int? = null,
    val height: Int? = null,
    val durationMs: Int? = null,
    val sizeBytes: Long? = null
)
