/*
 * Holds one page of records, plus the cursor time and id for fetching the next.
 */
package com.dx.show.app.data.model.entities

data class InteractionCursorPageVO<T>(
    val records: List<T> = emptyList(),
    val hasNext: Boolean = false,
    val nextCursorTime: String? = null,
    val nextCursorId: String? = null,
)
