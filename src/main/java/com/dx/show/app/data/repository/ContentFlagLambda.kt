/*
 * Suspend function object that reports a moment favorite for one content ID.
 */
package com.dx.show.app.data.repository

internal class ContentFlagLambda(
    private val contentId: Long
) : suspend () -> Boolean {
    override suspend fun invoke(): Boolean =
        UserBehaviorRepository.reportMomentFavorite(contentId)
}
