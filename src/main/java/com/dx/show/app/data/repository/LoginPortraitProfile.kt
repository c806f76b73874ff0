/*
 * Immutable snapshot of a logged-in user's contact, display fields, social counts and flags; every
 * field defaults to empty, zero or false.
 */
package com.dx.show.app.data.repository

data class LoginPortraitProfile(
    val phone: String = "",
    val phoneCode: String = "",
    val nickname: String = "",
    val avatar: String = "",
    val gender: String = "",
    val selfSignature: String = "",
    val allowType: String = "",
    val xcAccount: String = "",
    val good: Int = 0,
    val follower: Int = 0,
    val fans: Int = 0,
    val isAnchor: Boolean = false,
    val promotionBeta: Boolean = false,
)
