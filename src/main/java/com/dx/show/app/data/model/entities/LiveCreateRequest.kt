/*
 * Carries the fields for creating a live session; only the title must be given.
 */
package com.dx.show.app.data.model.entities

data class LiveCreateRequest(
    val title: String,
    val coverUrl: String = "",
    val description: String = "",
    val plannedStartTime: String? = null,
    val recordEnabled: Boolean = false,
)
