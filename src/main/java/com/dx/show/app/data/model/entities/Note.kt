/*
 * Holds one note's text, lists and counters as an immutable value, compared by its field values.
 */
package com.dx.show.app.data.model.entities

/**
 * Int fields default to zero; id and every nullable field have no default, so callers must pass
 * each one, even if only as null.
 */
data class Note(
    val id: String,
    val good: Int = 0,
    val collect: Int = 0,
    val bad: Int = 0,
    val reply: Int = 0,
    val content: String?,
    val title: String?,
    val type: Int = 0,
    val publicly: Int = 0,
    val domain: Int = 0,
    val list: List<String>?,
    val tags: List<String>?,
    val extra: Any?,
    val location: Any?,
    val address: String?,
    val at: List<String>?,
    val creator: String?,
    val createTime: String?,
    val share: Int = 0
)
