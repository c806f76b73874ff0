/*
 * Suspend function object that reports a short-video comment for one content ID.
 */
package com.dx.show.app.data.repository

internal class ContentStateLambda(
    private val contentId: Long
) : suspend () -> Boolean {
    override suspend fun invoke(): Boolean =
        UserBehaviorRepository.reportShortVideoComment(contentId)
}
