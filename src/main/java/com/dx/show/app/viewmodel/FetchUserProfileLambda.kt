/*
 * Loads one user's display profile through the batch loader, returning null when the result map
 * has no entry for that ID.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.data.repository.FriendRepository
import com.dx.show.app.data.repository.ImFriendDisplayProfile

class FetchUserProfileLambda(private val userId: String) {
    suspend operator fun invoke(): ImFriendDisplayProfile? {
        return FriendRepository.loadDisplayProfiles(listOf(userId))[userId]
    }
}
