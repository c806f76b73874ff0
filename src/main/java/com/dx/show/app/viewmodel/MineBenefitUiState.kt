package com.dx.show.app.viewmodel

/** 签到权益模块 UI 状态。 */
data class MineBenefitUiState(
    val hasLoaded: Boolean = false,
    val hasSignRewards: Boolean = true,
    val signedToday: Boolean = false,
)
