/*
 * Describes one day of a sign-in reward list; every field is nullable and defaults to null.
 */
package com.dx.show.app.data.model.entities

data class DailySignRewardVO(
    val dayNo: Int? = null,
    val rewardAmount: Double? = null,
    val signed: Boolean? = null,
    val current: Boolean? = null,
    val next: Boolean? = null
)
