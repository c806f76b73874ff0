/*
 * Carries paging and exclusion options for a user video feed request, asking for twenty items by
 * default.
 */
package com.dx.show.app.data.model.entities

data class UserVideoFeedRequest(
    val cursor: String? = null,
    val size: Int = 20,
    val excludeIds: List<Long> = emptyList(),
    val excludeLiveRoomIds: List<Long> = emptyList(),
    val refresh: Boolean = false
)
