/*
 * Reports a like for the content id through UserBehaviorRepository.reportShortVideoLike and
 * returns its Boolean.
 */
package com.dx.show.app.data.repository

internal class ContentSaveStatusLambda(
    private val contentId: Long,
) {
    suspend operator fun invoke(): Boolean = UserBehaviorRepository.reportShortVideoLike(contentId)
}
