package com.dx.show.app.viewmodel

import com.dx.show.app.core.util.FeedMapper
import com.dx.show.app.data.repository.ContentRepository
import com.dx.show.app.model.FeedVideoItem

class VideoLoadAction {

    /** Fetches video data from [ContentRepository] and maps to [FeedVideoItem]. */
    suspend fun invokeForVideo(videoId: Long): FeedVideoItem {
        // Errors from the fetch or the mapping reach the caller unchanged, since nothing is caught
        // here.
        val response = ContentRepository.fetchVideoById(videoId)
        return FeedMapper.toFeedVideoItem(response)
    }
}
