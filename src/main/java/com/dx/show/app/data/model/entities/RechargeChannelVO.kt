/*
 * Describes one recharge channel with its platform, client, app ID, sort order and status.
 */
package com.dx.show.app.data.model.entities

/**
 * Every numeric field defaults to 0.
 */
data class RechargeChannelVO(
    val id: Long = 0L,
    val name: String = "",
    val platform: Int = 0,
    val client: Int = 0,
    val appId: String = "",
    val sort: Int = 0,
    val status: Int = 0,
)
