/*
 * Publishes a short-video comment, reports the comment behavior, and then returns the comment that
 * the server gives back.
 */
package com.dx.show.app.data.repository

import app.network.UserMomentVideoRoutes
import com.dx.show.app.data.model.entities.ContentCommentVO
import com.dx.show.app.data.model.entities.PublishCommentRequest

internal suspend fun ContentRepository.PublishCommentLambda2(contentId: Long, parentId: Long?, replyToCommentId: Long?, content: String): ContentCommentVO {
    // Comment text is trimmed before sending; parent and reply ids keep only positive values.
    val response = ContentRepository.publishComment(UserMomentVideoRoutes.userVideoCommentPublish, PublishCommentRequest(contentId, parentId?.takeIf { it > 0L }, replyToCommentId?.takeIf { it > 0L }, content.trim()), "评论失败")
    // This report runs only after publishComment returns, so it is never reached if the publish
    // throws. reportBehavior receives a label and the report call to run.
    reportBehavior("reportShortVideoComment", { UserBehaviorRepository.reportShortVideoComment(contentId) })
    return response
}
