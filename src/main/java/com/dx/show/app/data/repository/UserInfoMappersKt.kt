/*
 * Builds a UserProfileDetail from an AppUserInfo, filling missing values with fallbacks and
 * clamping counts into Int range.
 */
package com.dx.show.app.data.repository

import com.dx.show.app.core.util.formatShowIdText

/**
 * For example, -5 becomes 0 and 3000000000 becomes 2147483647.
 */
internal fun Long.toIntClamped(): Int = coerceIn(0L, Int.MAX_VALUE.toLong()).toInt()

internal fun AppUserInfo.toUserProfile(fallbackUserId: String): UserProfileDetail {
    // Priority: numeric id, then a non-blank fallbackUserId, then account, else an empty string.
    val resolvedUserId =
        id?.toString()
            ?: fallbackUserId.takeIf { it.isNotBlank() }
            ?: account
            ?: ""
    // An empty showId also makes xcAccount fall back to account below.
    val resolvedShowId = showId?.toString() ?: ""
    val rawNickName = nickname ?: ""
    // 昵称为空时，用格式化后的 showId（没有时用 userId）作为显示名
    val resolvedNickName =
        if (rawNickName.isBlank()) {
            formatShowIdText(
                if (resolvedShowId.isBlank()) resolvedUserId else resolvedShowId,
            )
        } else {
            rawNickName
        }
    return UserProfileDetail(
        userId = resolvedUserId,
        nickname = resolvedNickName,
        avatar = avatar ?: "",
        gender =
            when (sex) {
                // Sex code 1 maps to male and 2 to female; any other value or null gives an empty
                // string.
                1 -> "Gender_Type_Male"
                2 -> "Gender_Type_Female"
                else -> ""
            },
        selfSignature = signature ?: "",
        xcAccount = resolvedShowId.ifBlank { account ?: "" },
        good = likedCount.toIntClamped(),
        follower = followingCount.toIntClamped(),
        fans = fansCount.toIntClamped(),
        isFollowed = following,
    )
}
