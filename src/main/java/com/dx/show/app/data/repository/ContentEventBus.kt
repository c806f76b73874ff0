/*
 * Broadcasts content changes (favorite, like, removal, comment and count updates) to in-process
 * collectors through one shared flow. Each post method builds a ContentState variant holding only
 * the fields it changes and hands it to tryEmit, so callers never suspend. Moment, Drama and
 * ShortVideo variants all travel on the same stream, so collectors filter by type. There is no
 * replay, so a collector must subscribe before events are posted to see them.
 */
package com.dx.show.app.data.repository

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import app.model.ShortVideoCounts

object ContentEventBus {
    /**
     * With no replay, a new collector sees only events posted after it subscribes. The 32 extra
     * slots let tryEmit succeed while slow collectors lag; once they are full, tryEmit returns
     * false, and because that result is ignored the event is dropped.
     */
    private val _events = MutableSharedFlow<ContentState>(extraBufferCapacity = 32)
    /**
     * Read-only view, so only this object can emit.
     */
    val events: SharedFlow<ContentState> = _events.asSharedFlow()

    fun postFavoriteChanged(contentId: Long, favorited: Boolean) {
        // Long ids are turned into strings, so every variant keys content by String.
        _events.tryEmit(
            ContentState.Moment(
                contentId = contentId.toString(),
                favorited = favorited
            )
        )
    }

    fun postLikeChanged(contentId: Long, liked: Boolean) {
        _events.tryEmit(
            ContentState.Moment(
                contentId = contentId.toString(),
                liked = liked
            )
        )
    }

    fun postContentHidden(contentId: Long) {
        _events.tryEmit(
            ContentState.Moment(
                contentId = contentId.toString(),
                removed = true
            )
        )
    }

    fun postCommentCount(contentId: String, commentCount: Int) {
        // Trimming comes before the blank check, so "  " is skipped and " 42 " is posted as "42".
        val safeContentId = contentId.trim()
        if (safeContentId.isBlank()) {
            return
        }
        // Negative counts are clamped, so -3 is posted as 0.
        _events.tryEmit(
            ContentState.Drama(
                contentId = safeContentId,
                commentCount = commentCount.coerceAtLeast(0)
            )
        )
    }

    /**
     * Comment favorite and like changes go out as ContentState.Drama, not ContentState.Moment.
     */
    fun postCommentFavorited(contentId: Long, favorited: Boolean) {
        _events.tryEmit(
            ContentState.Drama(
                contentId = contentId.toString(),
                favorited = favorited
            )
        )
    }

    fun postCommentLiked(contentId: Long, liked: Boolean) {
        _events.tryEmit(
            ContentState.Drama(
                contentId = contentId.toString(),
                liked = liked
            )
        )
    }

    /**
     * Same arguments as postCommentCount, but emits ContentState.ShortVideo, so only that type's
     * subscribers see it.
     */
    fun postContentCount(contentId: String, commentCount: Int) {
        val safeContentId = contentId.trim()
        if (safeContentId.isBlank()) return
        // Same trimming and clamping as postCommentCount: " 7 " with -1 is posted as id "7" with
        // count 0.
        _events.tryEmit(
            ContentState.ShortVideo(
                contentId = safeContentId,
                commentCount = commentCount.coerceAtLeast(0)
            )
        )
    }

    fun postCounts(contentId: String, counts: ShortVideoCounts) {
        // Unlike the count posts, this method neither trims nor checks the id, so a blank id is
        // emitted as given.
        _events.tryEmit(
            ContentState.ShortVideo(
                contentId = contentId,
                counts = counts
            )
        )
    }

    fun postContentDeleted(contentId: String) {
        // Only blank ids are rejected; the id is not trimmed, so " 42 " is posted with its spaces.
        if (contentId.isBlank()) return
        _events.tryEmit(
            ContentState.ShortVideo(
                contentId = contentId,
                removed = true
            )
        )
    }

    fun postFavoriteState(contentId: Long, favorited: Boolean) {
        _events.tryEmit(
            ContentState.ShortVideo(
                contentId = contentId.toString(),
                favorited = favorited
            )
        )
    }

    fun postLikeState(contentId: Long, liked: Boolean) {
        _events.tryEmit(
            ContentState.ShortVideo(
                contentId = contentId.toString(),
                liked = liked
            )
        )
    }

    fun postContentRemoved(contentId: Long) {
        _events.tryEmit(
            ContentState.ShortVideo(
                contentId = contentId.toString(),
                removed = true
            )
        )
    }
}
