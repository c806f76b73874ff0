/*
 * Holds one page of records with a hasNext flag and optional next-cursor fields, all defaulting to
 * empty or null.
 */
package com.dx.show.app.data.model.entities

data class CursorPageVO<T>(
    val records: List<T> = emptyList(),
    val hasNext: Boolean = false,
    val nextCursorTime: String? = null,
    val nextCursorId: Long? = null,
    val nextCursor: String? = null
)
