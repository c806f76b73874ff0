/*
 * Holds one moment as immutable values: author, text, media, comments, location, counters, liked
 * and favorited flags and audit state, built from the UserMomentMediaVO, MomentCommentItemVO,
 * ContentUserVO and UserSummaryVO types.
 */
package com.dx.show.app.data.model.entities

/**
 * The three lists default to empty rather than null, so callers can iterate them without null
 * checks, while longitude and latitude stay null when absent.
 */
data class UserMomentVO(
    val id: Long? = null,
    val userId: Long? = null,
    val author: UserSummaryVO? = null,
    val content: String? = null,
    val momentType: Int = 0,
    val mediaList: List<UserMomentMediaVO> = emptyList(),
    val commentList: List<MomentCommentItemVO> = emptyList(),
    val locationName: String? = null,
    val longitude: Double? = null,
    val latitude: Double? = null,
    val visibility: Int = 0,
    val likeCount: Long = 0,
    val commentCount: Long = 0,
    val shareCount: Long = 0,
    val publishTime: String? = null,
    val liked: Boolean = false,
    val favorited: Boolean = false,
    val likeUsers: List<ContentUserVO> = emptyList(),
    val auditStatus: Int = 0,
    val auditResult: String? = null,
)
