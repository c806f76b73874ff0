/*
 * Carries the data for publishing a video. Only mediaId and coverUrl must be supplied, and every
 * other field is optional or has a default.
 */
package com.dx.show.app.data.model.entities

/**
 * Mentioned users are strings here, unlike the Long IDs in PublishMomentRequest, so callers must
 * convert IDs before filling this list.
 */
data class PublishVideoRequest(
    val description: String = "",
    val mediaId: String,
    val coverUrl: String,
    val coverTencentFileId: String? = null,
    val durationMs: Int? = null,
    val width: Int? = null,
    val height: Int? = null,
    val sizeBytes: Long? = null,
    val locationName: String? = null,
    val longitude: Double? = null,
    val latitude: Double? = null,
    val visibility: Int = 1,
    val mentionUserIds: List<String> = emptyList(),
    val promotionOrderId: Long? = null,
)
