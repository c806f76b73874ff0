package com.dx.show.app.data.model.entities

/**
 * 瞬间模块 评论/回复 Item
 */
data class MomentCommentItemVO(
    val id: Long? = null,
    val contentType: Int = 0,
    val contentId: Long? = null,
    val userId: Long? = null,
    val fromShowId: Long? = null,
    val fromNickname: String? = null,
    val fromSignature: String? = null,
    val fromAvatar: String? = null,
    val parentId: Long? = null,
    val replyToCommentId: Long? = null,
    val replyToUserId: Long? = null,
    val toShowId: Long? = null,
    val toNickname: String? = null,
    val toSignature: String? = null,
    val toAvatar: String? = null,
    val content: String? = null,
    val commentTime: String? = null
)
