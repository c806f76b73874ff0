package com.dx.show.app.data.repository

import app.model.ShortVideoCounts

/**
 * A change to a piece of content, posted on [ContentEventBus] so every screen that shows it
 * updates. Null fields are unchanged.
 */
sealed interface ContentEvent {
    val contentId: String

    /** The user liked, favourited or hid the content. */
    data class ContentStateEvent(
        override val contentId: String,
        val liked: Boolean? = null,
        val favorited: Boolean? = null,
        val hidden: Boolean = false,
    ) : ContentEvent

    /** A comment count changed, or a comment was liked or favourited. */
    data class CommentCountEvent(
        override val contentId: String,
        val commentCount: Int? = null,
        val liked: Boolean? = null,
        val favorited: Boolean? = null,
    ) : ContentEvent

    /** New counters or states of a video, or its removal. */
    data class ContentCountsEvent(
        override val contentId: String,
        val commentCount: Int? = null,
        val counts: ShortVideoCounts? = null,
        val liked: Boolean? = null,
        val favorited: Boolean? = null,
        val deleted: Boolean = false,
        val hidden: Boolean = false,
    ) : ContentEvent
}
