/*
 * One page of comments, a more-available flag and a nullable time-and-id cursor.
 */
package com.dx.show.app.viewmodel

import app.model.SocialDetailCommentItem

internal data class SocialDetailCommentPage(
    val comments: List<SocialDetailCommentItem>,
    val hasMore: Boolean,
    val nextCursorTime: String?,
    val nextCursorId: Long?
)
