/*
 * Models the interaction state of a single content item of one of three kinds (drama, short video
 * or moment) behind one interface, so callers can read the shared fields without knowing the kind.
 * Each kind is a data class where only contentId is required: the optional fields default to null
 * and removed defaults to false.
 */
package com.dx.show.app.data.repository

import app.model.ShortVideoCounts

interface ContentState {
    val contentId: String
    val liked: Boolean?
    val favorited: Boolean?
    val commentCount: Int?
    val removed: Boolean

    data class Drama(
        override val contentId: String,
        override val liked: Boolean? = null,
        override val favorited: Boolean? = null,
        override val commentCount: Int? = null,
        override val removed: Boolean = false,
    ) : ContentState

    /**
     * ShortVideo is the only kind with detailChanged and counts; they default to false and null.
     */
    data class ShortVideo(
        override val contentId: String,
        override val liked: Boolean? = null,
        override val favorited: Boolean? = null,
        override val commentCount: Int? = null,
        override val removed: Boolean = false,
        val detailChanged: Boolean = false,
        val counts: ShortVideoCounts? = null,
    ) : ContentState

    data class Moment(
        override val contentId: String,
        override val liked: Boolean? = null,
        override val favorited: Boolean? = null,
        override val commentCount: Int? = null,
        override val removed: Boolean = false,
    ) : ContentState
}
