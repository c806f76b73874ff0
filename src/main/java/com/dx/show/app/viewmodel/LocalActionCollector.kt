/*
 * Applies local like, favorite, comment-count, count and removal events to the items held by a
 * FeedDetailViewModel. Each emitted event is first classed as drama or short video. It is then
 * patched into the model through updateLocalItem or removed through callRemoveItem, and a short
 * video may also get a silent detail reload. Event types other than the two handled ones are
 * ignored.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.core.util.applyCounts
import com.dx.show.app.core.util.setCollected
import com.dx.show.app.core.util.setCommentCount
import com.dx.show.app.core.util.setLiked
import com.dx.show.app.data.repository.LocalContentActionEvent
import kotlinx.coroutines.flow.FlowCollector

class LocalActionCollector(private val model: FeedDetailViewModel) : FlowCollector<LocalContentActionEvent> {
    override suspend fun emit(value: LocalContentActionEvent) {
        // true for drama events, false for short-video events
        val record = when (value) {
            is LocalContentActionEvent.ShortVideoState -> false
            is LocalContentActionEvent.DramaState -> true
            else -> return
        }

        // Counts are applied before the removal check, so a removed short video still gets its
        // counts first. Live items keep their current values unchanged.
        if (value is LocalContentActionEvent.ShortVideoState) {
            val stats = value.counts
            if (stats != null) {
                model.updateLocalItem(value.contentId, isDrama = false) {
                    if (isLive) this else applyCounts(this, stats)
                }
            }
        }

        // Removal ends handling, so like, favorite and comment changes carried in the same event
        // are not applied.
        if (value.isRemoved) {
            model.callRemoveItem(value.contentId, record)
            return
        }

        value.liked?.let { liked ->
            model.updateLocalItem(value.contentId, record) {
                setLiked(this, liked)
            }
        }

        value.favorited?.let { favorited ->
            model.updateLocalItem(value.contentId, record) {
                setCollected(this, favorited)
            }
        }

        value.commentCount?.let { commentCount ->
            val count = commentCount.toInt()
            // Drama items take comment counts from any feed source. Short-video items take them
            // only when the feed comes from HOME_PLAYBACK.
            if (record || model.feedSourceOf().source == FeedSource.HOME_PLAYBACK) {
                model.updateLocalItem(value.contentId, record) {
                    setCommentCount(this, count)
                }
            }
        }

        // Outside HOME_PLAYBACK, a short-video change to like, favorite or detail triggers a
        // silent reload. An event carrying only counts or a comment count does not.
        if (value is LocalContentActionEvent.ShortVideoState && model.feedSourceOf().source != FeedSource.HOME_PLAYBACK) {
            if (value.liked != null || value.favorited != null || value.isDetailChanged) {
                model.callLoadDetail(value.contentId, silent = true)
            }
        }
    }
}
