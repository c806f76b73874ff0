/*
 * Groups a user's profile detail with their statistics as one value.
 */
package com.dx.show.app.data.repository

data class MineUserInfo(
    val profile: UserProfileDetail,
    val statistics: MineStatistics
)
