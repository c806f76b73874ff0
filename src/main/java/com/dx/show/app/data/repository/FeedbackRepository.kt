/*
 * Sends moment complaints, user complaints and suggestions to one feedback endpoint. Each public
 * method builds a FeedbackRequest through a matching factory and passes it, with a failure
 * message, to submitRequest. submitRequest posts the request body as JSON, reads the reply as a
 * string and turns it into a Boolean with parseApiBoolean. A false result becomes an
 * IllegalStateException carrying that message, so callers get either true or an exception.
 */
package com.dx.show.app.data.repository

import com.dx.show.app.data.model.entities.FeedbackRequest
import com.dx.show.app.data.model.entities.FeedbackTargetType
import com.dx.show.app.data.model.entities.FeedbackViolationType
import com.dx.show.app.data.model.entities.parseApiBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.network.FeedbackEndpoints
import rxhttp.wrapper.param.RxHttp

object FeedbackRepository {

    /**
     * 投诉动态内容。
     */
    suspend fun reportContent(
        targetId: String,
        content: String,
        images: List<String> = emptyList(),
        contact: String = "",
        violationType: FeedbackViolationType
    ): Boolean {
        // Content complaints are always tagged as the Moment target type; images and contact
        // default to empty when the caller leaves them out.
        return submitRequest(
            FeedbackRequest.contentComplaint(
                targetType = FeedbackTargetType.Moment,
                targetId = targetId,
                violationType = violationType,
                content = content,
                images = images,
                contact = contact
            ),
            errorMessage = "举报失败"
        )
    }

    /**
     * 投诉用户账号。
     */
    suspend fun reportUser(
        reportedUserId: String,
        violationType: FeedbackViolationType,
        content: String
    ): Boolean {
        return submitRequest(
            FeedbackRequest.userComplaint(
                reportedUserId = reportedUserId,
                violationType = violationType,
                content = content
            ),
            errorMessage = "举报失败"
        )
    }

    /**
     * 提交反馈建议。
     */
    suspend fun submitSuggestion(
        content: String,
        images: List<String> = emptyList(),
        contact: String = ""
    ): Boolean {
        return submitRequest(
            FeedbackRequest.suggestion(
                content = content,
                images = images,
                contact = contact
            ),
            errorMessage = "提交失败"
        )
    }

    /**
     * 提交统一反馈结构，并验证业务返回码。
     */
    suspend fun submitRequest(request: FeedbackRequest, errorMessage: String): Boolean = withContext(Dispatchers.IO) {
        // executeString is a blocking call, which is why the whole body runs inside
        // withContext(Dispatchers.IO) and not on the caller's thread.
        val success = RxHttp.postJson(FeedbackEndpoints.feedbackSubmit.url)
            .addAll(request.toRequestBody())
            .executeString()
            .parseApiBoolean(errorMessage, false)
        // check throws IllegalStateException with errorMessage when success is false, so this
        // function returns only true and any failure reaches the caller as an exception.
        check(success) { errorMessage }
        true
    }
}
