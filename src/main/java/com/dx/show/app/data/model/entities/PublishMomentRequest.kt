/*
 * Carries the data for publishing a moment: text, media items, optional location, visibility and
 * mentioned user IDs.
 */
package com.dx.show.app.data.model.entities

/**
 * Every field has a default, so an empty request has no media and visibility 1.
 */
data class PublishMomentRequest(
    val content: String = "",
    val mediaList: List<MomentMediaRequest> = emptyList(),
    val locationName: String? = null,
    val longitude: Double? = null,
    val latitude: Double? = null,
    val visibility: Int = 1,
    val mentionUserIds: List<Long> = emptyList(),
)
