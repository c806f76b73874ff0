/*
 * Describes a paged user query that defaults to page 1 with 20 records per page, and both count
 * flags default to true.
 */
package com.dx.show.app.data.model.entities

data class UmsUserPageRequest(
    val records: List<UmsUserSearchRecord> = emptyList(),
    val total: Long = 0L,
    val size: Long = 20L,
    val current: Long = 1L,
    val orders: List<Any> = emptyList(),
    val optimizeCountSql: Boolean = true,
    val searchCount: Boolean = true,
    val optimizeJoinOfCountSql: Boolean = true,
    val maxLimit: Long = 0L,
    val countId: String = "",
    val pages: Long = 0L,
)
