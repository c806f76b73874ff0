/*
 * Loads one video by id from the content repository and maps it into a feed video item.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.core.util.FeedMapper
import com.dx.show.app.data.repository.ContentRepository
import com.dx.show.app.model.FeedVideoItem

internal suspend fun invokeForId(videoId: Long): FeedVideoItem =
    FeedMapper.toFeedVideoItem(ContentRepository.fetchVideoById(videoId))
