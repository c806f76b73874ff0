/*
 * Carries a note list, one optional note, and users keyed by string.
 */
package com.dx.show.app.data.model.entities

data class NoteFeedResponse(
    val notes: List<Note> = emptyList(),
    val note: Note? = null,
    val users: Map<String, User> = emptyMap()
)
