package com.dx.show.app.data.model.entities

/**
 * 用户积分账户VO
 */
data class UserPointAccountVO(
    val userId: Long? = null,

    val totalAmount: Double? = null,
    val activeAmount: Double? = null,
    val frozenAmount: Double? = null,
    val totalIncome: Double? = null,
    val taskIncome: Double? = null,
    val signIncome: Double? = null,
    val totalSignCount: Int? = null,
    val lastSignTime: String? = null,
    val continuousSignCount: Int? = null,
)
