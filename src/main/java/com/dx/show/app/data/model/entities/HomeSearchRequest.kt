package com.dx.show.app.data.model.entities

/**
 * 搜索请求实体。
 */
data class HomeSearchRequest(
    val current: Int,
    val size: Int,
    val keyword: String,
    val tab: Int,
)
