/*
 * Holds a user's profile fields. Every field except userId has a default of empty text, zero or
 * false, so a profile can be built from userId alone.
 */
package com.dx.show.app.data.repository

data class UserProfileDetail(
    val userId: String,
    val nickname: String = "",
    val avatar: String = "",
    val gender: String = "",
    val selfSignature: String = "",
    val allowType: String = "",
    val xcAccount: String = "",
    val good: Int = 0,
    val follower: Int = 0,
    val fans: Int = 0,
    val isFollowed: Boolean = false
)
