/*
 * Reports a share for the content id through UserBehaviorRepository.reportShortVideoShare and
 * returns its Boolean.
 */
package com.dx.show.app.data.repository

internal class ContentFlagStatusLambda(
    private val contentId: Long,
) {
    suspend operator fun invoke(): Boolean = UserBehaviorRepository.reportShortVideoShare(contentId)
}
