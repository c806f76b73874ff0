package com.dx.show.app.data.model.entities

/**
 * 常联系用户按日期分组的展示结构。
 */
data class FrequentUserVO(
    val date: String? = null,
    val users: List<UserRelationUser> = emptyList(),
)
