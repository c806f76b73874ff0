/*
 * Helpers for paged lists: append a page without ids already present, prepend one item uniquely,
 * and test for another cursor page.
 */
package com.dx.show.app.core.util

import com.dx.show.app.data.model.entities.CursorPageVO

fun <T> List<T>.mergeById(nextItems: List<T>, idSelector: (T) -> String): List<T> {
    val existingIds = mapNotNullTo(mutableSetOf()) { item ->
        idSelector(item).takeIf { it.isNotBlank() }
    }
    return this + nextItems.filter { item ->
        val id = idSelector(item)
        // add returns false for a repeat, so an id seen before, even within nextItems, is dropped;
        // blank ids are always kept.
        id.isBlank() || existingIds.add(id)
    }
}

fun CursorPageVO<*>.hasMorePages(): Boolean =
    hasNext && !nextCursorTime.isNullOrBlank() && nextCursorId != null

fun <T> List<T>.prependUnique(newItem: T, idSelector: (T) -> String): List<T> {
    val itemId = idSelector(newItem)
    if (itemId.isBlank() || all { idSelector(it) != itemId }) {
        return listOf(newItem) + this
    }
    return this
}
