/*
 * Reports that a moment's detail was browsed, passing the post's creator as author; failures are
 * logged and swallowed, while cancellation is rethrown so the calling coroutine still stops.
 */
package com.dx.show.app.viewmodel

import app.logging.CrashLogger
import com.dx.show.app.data.repository.UserBehaviorRepository
import com.dx.show.app.model.SocialPostItem
import java.util.concurrent.CancellationException

internal suspend fun reportSocialDetailBrowse(
    momentId: Long,
    post: SocialPostItem
) {
    runCatching {
        UserBehaviorRepository.reportMomentBrowse(
            contentId = momentId,
            authorId = post.creatorId
        )
    }.onFailure { err ->
        if (err is CancellationException) throw err
        CrashLogger.error(err)
    }
}
