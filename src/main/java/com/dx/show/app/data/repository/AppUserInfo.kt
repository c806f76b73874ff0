/*
 * Holds one user's profile, follow counts, follow relations and linked WeChat details as an
 * immutable Kotlin data class, so equals, hashCode, copy and toString cover every field.
 */
package com.dx.show.app.data.repository

/**
 * Every parameter has a default, so AppUserInfo() builds an empty record; wechatBound alone among
 * the flags is nullable, letting null stay distinct from false.
 */
data class AppUserInfo(
    val id: Long? = null,
    val phone: String? = null,
    val phoneCode: String? = null,
    val avatar: String? = null,
    val showId: Long? = null,
    val account: String? = null,
    val nickname: String? = null,
    val signature: String? = null,
    val realName: String? = null,
    val realNameStatus: Int = 0,
    val isAnchor: Boolean = false,
    val promotionBeta: Boolean = false,
    val email: String? = null,
    val birthday: String? = null,
    val sex: Int = 0,
    val lastLoginTime: String? = null,
    val likedCount: Long = 0,
    val followingCount: Long = 0,
    val fansCount: Long = 0,
    val friendCount: Long = 0,
    val following: Boolean = false,
    val followedBy: Boolean = false,
    val friend: Boolean = false,
    val wechatNickname: String? = null,
    val wechatAvatar: String? = null,
    val wechatBound: Boolean? = null
)
