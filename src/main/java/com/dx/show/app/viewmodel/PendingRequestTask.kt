/*
 * Reports one short-video browse for an item. If the report returns false, throws or is cancelled,
 * it removes the item's pending-job entry under requestKey, and after a successful report the
 * entry is left in place.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.data.repository.UserBehaviorRepository
import com.dx.show.app.model.FeedVideoItem
import app.logging.CrashLogger
import java.util.concurrent.CancellationException

class PendingRequestTask(
    private val contentId: Long,
    private val item: FeedVideoItem,
    private val model: FeedDetailViewModel,
    private val requestKey: String
) {
    suspend fun execute() {
        try {
            val reported = UserBehaviorRepository.reportShortVideoBrowse(contentId, item.creatorId, item.promotionToken)
            if (!reported) {
                model.pendingJobsOf().remove(requestKey)
            }
        } catch (e: CancellationException) {
            model.pendingJobsOf().remove(requestKey)
            throw e
        } catch (e: Exception) {
            model.pendingJobsOf().remove(requestKey)
            CrashLogger.error(e)
        }
    }
}
