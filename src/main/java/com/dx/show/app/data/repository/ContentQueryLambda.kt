/*
 * Forwards a content id to the short-video favorite report and returns its Boolean result.
 */
package com.dx.show.app.data.repository

private suspend fun ContentRepository.ContentQueryLambda(contentId: Long): Boolean {
    return UserBehaviorRepository.reportShortVideoFavorite(contentId)
}
