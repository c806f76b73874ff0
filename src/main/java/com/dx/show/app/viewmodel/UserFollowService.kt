/*
 * Declares a suspending call that sets follow state for a user ID and returns a nullable Boolean.
 */
package com.dx.show.app.viewmodel

interface UserFollowService {
    suspend fun setFollowed(userId: Long, followed: Boolean): Boolean?
}
