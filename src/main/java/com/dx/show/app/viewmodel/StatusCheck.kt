/*
 * Reports a browse of the video and returns the repository's Boolean result.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.data.repository.UserBehaviorRepository

internal suspend fun checkFlag(videoId: Long): Boolean =
    UserBehaviorRepository.reportMomentBrowse(videoId)
