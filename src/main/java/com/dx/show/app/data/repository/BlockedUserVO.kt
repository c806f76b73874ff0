package com.dx.show.app.data.repository

/**
 * 被屏蔽用户的展示数据。
 */
data class BlockedUserVO(
    val id: Long = 0,
    val nickname: String? = null,
    val avatar: String? = null,
    val showId: Long? = null,
    val signature: String? = null,
    /** 我是否关注了该用户（默认 false） */
    val following: Boolean = false,
    /** 该用户是否关注了我 */
    val followedBy: Boolean = false,
    val friend: Boolean = false,
    val blocked: Boolean = false,
)
