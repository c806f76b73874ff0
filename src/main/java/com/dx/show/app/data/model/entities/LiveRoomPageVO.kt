/*
 * Holds one page of live rooms with paging counters. The defaults describe an empty first page of
 * 20.
 */
package com.dx.show.app.data.model.entities

data class LiveRoomPageVO(
    val records: List<LiveRoomVO> = emptyList(),
    val current: Long = 1,
    val size: Long = 20,
    val total: Long = 0,
    val pages: Long = 0,
)
