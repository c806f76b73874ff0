package com.dx.show.app.viewmodel

import app.model.SocialDetailCommentItem

/**
 * 删除评论结果。
 */
internal data class CommentRemovalResult(
    val comments: List<SocialDetailCommentItem>,
    val removedCount: Int,
)
