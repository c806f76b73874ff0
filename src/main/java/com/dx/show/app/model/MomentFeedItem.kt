package com.dx.show.app.model

/** A moment as a feed card (FeedItemMapper.toMomentFeedPage); the counts are display values. */
data class MomentFeedItem(
    val postId: String,
    val createdAt: String,
    val createdAtText: String?,
    val content: String,
    val mediaContent: SocialMediaContent,
    val dynamicImageUrls: List<String>,
    val creatorId: String,
    val creatorName: String,
    val creatorAvatar: String,
    val shortLocation: String,
    val likeCount: Int,
    val commentCount: Int,
    val viewCount: Int,
    val shareCount: Int,
    val isLiked: Boolean,
    val isFavorite: Boolean,
    val isOwner: Boolean,
    val auditStatus: Int?,
    val auditResult: String,
    val favoriteCount: Int = 0,
)
