/*
 * Describes one page of managed viewers; by default it is an empty first page of size twenty.
 */
package com.dx.show.app.data.model.entities

data class LiveViewerPageVO(
    val records: List<LiveManagedViewerVO> = emptyList(),
    val current: Long = 1L,
    val size: Long = 20L,
    val total: Long = 0L,
    val pages: Long = 0L
)
