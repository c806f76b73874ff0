/*
 * Loads one user's info and splits the single response into profile and statistics; a blank or
 * whitespace-only id sends null, requesting the signed-in user.
 */
package com.dx.show.app.data.repository

object MineUserRepository {
    suspend fun fetchMineUserInfo(userId: String? = null): MineUserInfo {
        val normalizedTargetUserId = userId.orEmpty().trim()
        val response = UserRepository.getUserInfo(userId = normalizedTargetUserId.ifBlank { null })
        return MineUserInfo(
            profile = response.toUserProfile(fallbackUserId = normalizedTargetUserId),
            statistics = response.toUserCounts(),
        )
    }
}
