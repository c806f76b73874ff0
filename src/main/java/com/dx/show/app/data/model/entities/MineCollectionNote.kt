/*
 * Describes one collection note with counts, tags and mentions; every field has a default, so
 * Kotlin generates a no-arg constructor and missing values stay null or zero.
 */
package com.dx.show.app.data.model.entities

data class MineCollectionNote(
    val id: String? = null,
    val creator: String? = null,
    val createTime: String? = null,
    val updater: String? = null,
    val updateTime: String? = null,
    val content: String? = null,
    val title: String? = null,
    val type: Int = 0,
    val publicly: Int = 0,
    val domain: Int = 0,
    val good: Int = 0,
    val collect: Int = 0,
    val bad: Int = 0,
    val reply: Int = 0,
    val list: List<String>? = null,
    val tags: List<String>? = null,
    val extra: Any? = null,
    val location: Any? = null,
    val address: String? = null,
    val at: List<String>? = null,
    val share: Int = 0,
)
