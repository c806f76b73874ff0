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
) : suspend CoroutineScope.() -> ContentCommentVO {
    override suspend fun invoke(scope: CoroutineScope): ContentCommentVO {
        // parentId and replyToCommentId go through positiveOrNull, and content is trimmed before
        // the request is built.
        val saved = ContentRepository.publishComment(
            route = UserMomentVideoRoutes.userMomentCommentPublish,
            request = PublishCommentRequest(
                momentId = contentId,
                parentId = ContentRepository.positiveOrNull(parentId),
                replyToCommentId = ContentRepository.positiveOrNull(replyToCommentId),
                content = content.trim()
            ),
            emptyMessage = "评论失败"
        )
        // Reporting runs only after publishComment returns; if publishComment throws, no comment
        // is reported.
        ContentRepository.reportBehavior("reportMomentComment") {
            ContentInteractionStore.reportMomentComment(contentId)
        }
        return saved
    }
}
