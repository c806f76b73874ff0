/*
 * Decides whether a follow status belongs to a given user and, if it does, copies its following
 * flag into that user's profile detail. The public functions delegate to internal helpers, and
 * applyFollowStatusIfMatching reuses isTargetUser for the match.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.data.model.entities.FollowStatusVO
import com.dx.show.app.data.repository.UserProfileDetail

fun matchesTargetUser(
    followStatus: FollowStatusVO,
    userId: String,
): Boolean = isTargetUser(followStatus, userId)

fun applyFollowStatus(
    userProfile: UserProfileDetail,
    followStatus: FollowStatusVO?,
): UserProfileDetail = applyFollowStatusIfMatching(userProfile, followStatus)

// A status without a target user id applies to any user.
internal fun isTargetUser(
    followStatus: FollowStatusVO,
    userId: String,
): Boolean {
    // A blank id counts as missing, so it also matches every user; otherwise the id's string form
    // must equal userId exactly.
    val targetUserId = followStatus.targetUserId?.toString()?.takeIf { it.isNotBlank() } ?: return true
    return targetUserId == userId
}

/**
 * A null status or one naming another user returns the same profile, and a match changes only
 * isFollowed.
 */
internal fun applyFollowStatusIfMatching(
    userProfile: UserProfileDetail,
    followStatus: FollowStatusVO?,
): UserProfileDetail =
    followStatus
        ?.takeIf { isTargetUser(it, userProfile.userId) }
        ?.let { userProfile.copy(isFollowed = it.following) }
        ?: userProfile
