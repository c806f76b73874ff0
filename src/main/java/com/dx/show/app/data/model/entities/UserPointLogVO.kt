package com.dx.show.app.data.model.entities

/**
 * 用户积分日志VO
 */
data class UserPointLogVO(
    val id: Long? = null,
    val userId: Long? = null,
    val tradeType: Int? = null,
    val tradeTypeName: String? = null,
    val avatar: String? = null,
    val nickname: String? = null,
    val flow: String? = null,
    val tradeAmount: Double? = null,
    val activeAmount: Double? = null,
    val assocType: String? = null,
    val assocId: Long? = null,
    val remark: String? = null,
    val createTime: String? = null,
)
