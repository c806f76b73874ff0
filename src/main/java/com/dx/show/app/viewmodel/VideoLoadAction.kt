package com.dx.show.app.viewmodel

import com.dx.show.app.core.util.toFeedVideoItem
import com.dx.show.app.data.repository.ContentRepository
import com.dx.show.app.model.FeedVideoItem

class VideoLoadAction {

    /** Fetches video data from [ContentRepository] and maps to [FeedVideoItem]. */
    suspend fun invokeForVideo(videoId: Long): FeedVideoItem {
        // Errors from the fetch or the mapping reach the caller unchanged, since nothing is caught
        // here.
        val response = ContentRepository.fetchVideoDetail(videoId)
        return response.toFeedVideoItem()
    }
}
