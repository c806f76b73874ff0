/*
 * Publishes a comment on a content item, then reports a moment comment for the same content ID,
 * and returns the saved comment. The CoroutineScope argument is not used. The two steps run in
 * sequence inside one suspend call, so the report always follows a publish that has returned.
 */
package com.dx.show.app.data.repository

import com.dx.show.app.data.model.entities.ContentCommentVO
import com.dx.show.app.data.model.entities.PublishCommentRequest
import kotlinx.coroutines.CoroutineScope
import app.network.UserMomentVideoRoutes

internal class PublishCommentLambda(
    private val contentId: Long,
    private val parentId: Long?,
    private val replyToCommentId: Long?,
    private val content: String
) : suspend (CoroutineScope) -> ContentCommentVO {
    override suspend fun invoke(scope: CoroutineScope): ContentCommentVO {
        // parentId and replyToCommentId keep only positive values, and content is trimmed before
        // the request is built.
        val saved = ContentRepository.publishComment(
            route = UserMomentVideoRoutes.userMomentCommentPublish,
            body = PublishCommentRequest(
                contentId = contentId,
                parentId = parentId?.takeIf { it > 0L },
                replyToCommentId = replyToCommentId?.takeIf { it > 0L },
                content = content.trim()
            ),
            actionLabel = "评论失败"
        )
        // This line is reached only after publishComment returns. If the publish throws, no
        // behavior is reported. The "reportMomentComment" string is the label handed to
        // reportBehavior for this report.
        ContentRepository.reportBehavior("reportMomentComment") {
            UserBehaviorRepository.reportMomentComment(contentId)
        }
        return saved
    }
}
