/*
 * Pairs a parent id with the id of the comment being replied to.
 */
package com.dx.show.app.viewmodel

data class SocialDetailReplyTarget(val parentId: Long, val replyToCommentId: Long)
