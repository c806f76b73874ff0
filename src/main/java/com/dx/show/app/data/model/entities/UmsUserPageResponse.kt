/*
 * Holds one page of user records, with counts that all default to zero.
 */
package com.dx.show.app.data.model.entities

data class UmsUserPageResponse(
    val records: List<UmsUserSearchRecord> = emptyList(),
    val total: Long = 0L,
    val size: Long = 0L,
    val current: Long = 0L,
    val pages: Long = 0L,
)
