package com.dx.show.app.data.repository

/**
 * Likes map to good and following count maps to follower.
 */
internal fun AppUserInfo.toUserCounts(): MineStatistics {
    return MineStatistics(
        good = likedCount.toIntClamped(),
        fans = fansCount.toIntClamped(),
        follower = followingCount.toIntClamped(),
    )
}
