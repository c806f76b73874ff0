package app.moments.model

import app.model.SocialImageItem

/**
 * 朋友圈评论回复展示模型。
 * @property id 评论唯一标识
 * @property senderUserId 发送者用户ID
 * @property senderNickname 发送者昵称
 * @property parentId 父评论id
 * @property replyToCommentId 回复的具体评论ID
 * @property targetUserId 被回复者用户ID
 * @property targetNickname 被回复者昵称
 * @property content 评论内容
 * @property mediaList 评论附带的图片列表
 */
data class FriendMomentReplyItem(
    val id: String,
    val senderUserId: String,
    val senderNickname: String,
    // 父评论id
    val parentId: String? = null,
    // 回复的具体评论ID
    val replyToCommentId: String? = null,
    // 被回复者用户ID
    val targetUserId: String? = null,
    // 被回复者昵称
    val targetNickname: String? = null,
    val content: String,
    // 评论附带的图片列表
    val mediaList: List<SocialImageItem> = emptyList()
)
