/*
 * Holds one post in a user's post list: author, text, media, counters, viewer flags and audit
 * fields.
 */
package com.dx.show.app.model

data class UserSocialPostItem(
    val id: String = "",
    val publishTime: String,
    val content: String,
    val mediaContent: SocialMediaContent = SocialMediaContent.ImageGrid(),
    val imageResList: List<Int> = emptyList(),
    val imageUrlList: List<String> = emptyList(),
    val creatorId: String = "",
    val nickname: String = "",
    val avatarUrl: String = "",
    val location: String = "",
    val likeCount: Int = 0,
    val commentCount: Int = 0,
    val viewCount: Int = 0,
    val collectCount: Int = 0,
    val isLiked: Boolean = false,
    val isCollected: Boolean = false,
    val isFollowed: Boolean = false,
    val auditStatus: Int? = null,
    val auditResult: String = "",
    val displayPublishTime: String? = null,
)
