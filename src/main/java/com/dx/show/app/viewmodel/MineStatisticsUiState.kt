/*
 * Bundles a profile and its statistics, both null until set, with a loading flag.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.data.repository.MineStatistics
import com.dx.show.app.data.repository.UserProfileDetail

data class MineStatisticsUiState(
    val profile: UserProfileDetail? = null,
    val statistics: MineStatistics? = null,
    val isLoading: Boolean = false
)
