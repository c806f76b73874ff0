/*
 * Asks the friend repository whether the given user ID is a friend.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.data.repository.FriendRepository

class IsFriendLambda(private val userId: String) {
    suspend operator fun invoke(): Boolean {
        return FriendRepository.checkIsFriend(userId)
    }
}
