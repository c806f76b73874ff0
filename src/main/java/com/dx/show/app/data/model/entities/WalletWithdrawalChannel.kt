/*
 * Describes a withdrawal channel by id, display name and integer platform.
 */
package com.dx.show.app.data.model.entities

data class WalletWithdrawalChannel(
    val channelId: String,
    val name: String,
    val platform: Int
)
