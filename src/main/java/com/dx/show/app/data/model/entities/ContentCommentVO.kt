package com.dx.show.app.data.model.entities

import com.google.gson.annotations.SerializedName

/**
 * 内容评论信息。
 */
data class ContentCommentVO(
    val id: Long? = null,
    val contentType: Int = 0,
    val contentId: Long? = null,
    val userId: Long? = null,
    val author: UserSummaryVO? = null,
    val parentId: Long? = null,
    val replyToCommentId: Long? = null,
    val replyToUserId: Long? = null,
    val replyToUser: UserSummaryVO? = null,
    val content: String? = null,
    val replyCount: Long = 0,
    val likeCount: Long = 0,
    val commentTime: String? = null,
    val replies: List<ContentCommentVO> = emptyList(),
    @SerializedName(value = "liked", alternate = ["isLiked"])
    val liked: Boolean = false
)
