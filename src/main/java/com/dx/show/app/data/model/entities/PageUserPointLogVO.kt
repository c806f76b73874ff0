package com.dx.show.app.data.model.entities

/**
 * One page of point log entries. Every field may be absent from the response, so each is nullable.
 */
data class PageUserPointLogVO(
    val records: List<UserPointLogVO>? = null,
    val current: Long? = null,
    val size: Long? = null,
    val total: Long? = null,
    val pages: Long? = null,
)
