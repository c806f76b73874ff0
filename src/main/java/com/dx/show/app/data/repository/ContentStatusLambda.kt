package com.dx.show.app.data.repository

private suspend fun PortalNoteRepository.ContentStatusLambda(contentId: Long): Boolean {
    // The result comes straight from reportMomentShare, and contentId is not validated here.
    return UserBehaviorRepository.reportMomentShare(contentId)
}
