package app.moments.model

import com.dx.show.app.model.SocialPostItem

/**
 * 朋友圈动态展示模型。
 * @property post 动态内容实体
 * @property likedUsers 点赞用户列表
 * @property replies 评论列表
 * @property showLoadMoreComments 是否显示"加载更多评论"按钮
 * @property moreCommentCursorTime 游标时间（用于分页加载评论）
 * @property moreCommentCursorId 游标ID（用于分页加载评论）
 * @property showActionMenu 是否显示操作菜单
 */
data class FriendMomentItem(
    val post: SocialPostItem,
    val likedUsers: List<String>,
    val replies: List<FriendMomentReplyItem>,
    val showLoadMoreComments: Boolean,
    val moreCommentCursorTime: String?,
    val moreCommentCursorId: Long?,
    val showActionMenu: Boolean
) {
    /**
     * 唯一标识符
     */
    val key: String = post.id.ifBlank { "${post.nickname}_${post.publishTime}_${post.content}" }
}
