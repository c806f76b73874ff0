/*
 * Reports whether one user is in the cached collection of users with unread social moments,
 * reading it under MessageRepository's lock.
 */
package com.dx.show.app.data.repository

import com.dx.show.app.data.model.CacheConfig

/**
 * 单个用户的社交动态未读状态检查。
 */
class SocialMomentUnreadCheck(
    private val userId: String,
) {
    /**
     * 检查用户是否在社交动态未读用户列表中。
     */
    suspend fun check(): Boolean = synchronized(MessageRepository.lockObject()) {
        userId in CacheConfig.socialMomentUnreadUserIds
    }
}
