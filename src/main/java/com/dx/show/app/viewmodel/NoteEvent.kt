/*
 * Defines the one-off events a note view model emits, as members of one sealed interface so a when
 * over them can be exhaustive. The failure events for follow, like and collect each carry the
 * state to roll back to along with a message.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.data.model.ToastType
import com.dx.show.app.model.FeedVideoItem

sealed interface NoteEvent {
    object EmptyEvent : NoteEvent
    data class Toast(val message: String, val type: ToastType = ToastType.Confirmation) : NoteEvent
    data class ContentUnavailable(val message: String) : NoteEvent
    data class VideoDeleted(val noteId: String) : NoteEvent
    /**
     * Holds both the earlier and the new follow state, so the two values can be compared.
     */
    data class FollowChanged(
        val noteId: String,
        val previousFollowed: Boolean,
        val followed: Boolean
    ) : NoteEvent

    data class FollowFailed(
        val noteId: String,
        val rollbackFollowed: Boolean,
        val message: String
    ) : NoteEvent

    data class LikeFailed(
        val noteId: String,
        val rollbackLiked: Boolean,
        val message: String
    ) : NoteEvent

    data class CollectFailed(
        val noteId: String,
        val rollbackCollected: Boolean,
        val message: String
    ) : NoteEvent

    data class ItemInteractionChanged(
        val previous: FeedVideoItem,
        val item: FeedVideoItem
    ) : NoteEvent
}
