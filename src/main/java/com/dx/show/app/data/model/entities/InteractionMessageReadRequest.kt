/*
 * Fields for a message read request; each is nullable and defaults to null.
 */
package com.dx.show.app.data.model.entities

data class InteractionMessageReadRequest(
    val aggregateIds: List<String>? = null,
    val type: Int? = null,
    val readAll: Boolean? = null,
)
