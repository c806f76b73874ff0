package com.dx.show.app.data.model.entities

/**
 * 搜索分页返回实体。
 */
data class HomeSearchPageVO<T>(
    val records: List<T> = emptyList(),
    val total: Long = 0,
    val size: Long = 0,
    val current: Long = 0,
    val pages: Long = 0,
)
