/*
 * After delayMs, replays item at most once per id, url and expiry, and only while autoplay is
 * allowed and item is still current.
 */
package com.dx.show.ui.fragments

import com.dx.show.app.model.FeedVideoItem
import kotlinx.coroutines.delay

internal suspend fun FeedDetailFragment.delayedPlayRetry(delayMs: Long, item: FeedVideoItem) {
    delay(delayMs)
    if (!canAutoPlay() || currentFeedItem()?.let(::itemKey) != itemKey(item)) return
    if (refreshedUrlKeys.add(item.id + ":" + item.videoUrl + ":" + item.playUrlExpireAt)) playFeedItem(item, true)
}
