package com.dx.show.app.viewmodel

import androidx.compose.runtime.internal.StabilityInferred
import app.result.LoadResult
import app.result.request
import com.dx.show.app.data.model.entities.FeedbackRequest
import com.dx.show.app.data.model.entities.FeedbackTargetType
import com.dx.show.app.data.model.entities.FeedbackViolationType
import com.dx.show.app.data.repository.AuthSessionManager
import com.dx.show.app.data.repository.FeedbackRepository
import com.dx.show.core.base.vm.BaseViewModel
import kotlinx.coroutines.flow.SharedFlow

/**
 * 信息流分享 ViewModel
 */
@StabilityInferred(parameters = 0)
class FeedShareViewModel : BaseViewModel() {

    /**
     * Files a content complaint against the target for the given violation type; content is sent
     * as the complaint's description.
     */
    fun reportFeed(
        targetType: FeedbackTargetType,
        targetId: String,
        violationType: FeedbackViolationType,
        content: String,
    ): SharedFlow<LoadResult<Boolean>> {
        return request({
            setType(1)
            setBlock {
                // requireUserId() runs inside the block, so the session is checked when the block
                // executes, not when reportFeed is called; the server reads the reporter from it.
                AuthSessionManager.requireUserId()
                val request = FeedbackRequest.contentComplaint(
                    targetType = targetType,
                    targetId = targetId,
                    violationType = violationType,
                    content = content,
                )
                FeedbackRepository.submitRequest(request, "举报失败")
            }
        })
    }
}
