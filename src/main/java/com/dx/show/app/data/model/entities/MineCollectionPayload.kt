/*
 * Pairs a note list with a string-keyed user map, both empty by default.
 */
package com.dx.show.app.data.model.entities

data class MineCollectionPayload(
    val notes: List<MineCollectionNote> = emptyList(),
    val users: Map<String, MineCollectionUser> = emptyMap(),
)
