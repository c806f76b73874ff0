package com.dx.show.app.data.model.entities

/**
 * A comment to publish on a moment or a short video; the parent and reply ids are null for a
 * top-level comment.
 */
data class PublishCommentRequest(
    val contentId: Long,
    val parentId: Long? = null,
    val replyToCommentId: Long? = null,
    val content: String,
)
