/*
 * A singleton implementation of UserFollowService that forwards follow changes to
 * ContentRepository.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.data.repository.ContentRepository

/**
 * 关注关系适配器，委托到 `ContentRepository` 更新关注状态并返回最新的关注结果。
 */
object FollowStatusHandler : UserFollowService {
    override suspend fun setFollowed(userId: Long, followed: Boolean): Boolean {
        // Returns the repository result's following flag, not the requested value.
        return ContentRepository.updateFollowStatus(targetId = userId, followed = followed).following
    }
}
