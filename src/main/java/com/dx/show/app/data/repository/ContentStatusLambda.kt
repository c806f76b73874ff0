/*
 * Forwards a content id to the moment-share report and returns its Boolean result.
 */
package com.dx.show.app.data.repository

private suspend fun ContentRepository.ContentStatusLambda(contentId: Long): Boolean {
    return UserBehaviorRepository.reportMomentShare(contentId)
}
