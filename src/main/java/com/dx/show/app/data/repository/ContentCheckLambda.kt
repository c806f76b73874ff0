/*
 * Forwards a content id to the moment-like report and returns its Boolean result.
 */
package com.dx.show.app.data.repository

private suspend fun ContentRepository.ContentCheckLambda(contentId: Long): Boolean {
    return UserBehaviorRepository.reportMomentLike(contentId)
}
