/*
 * Reads the postId of a moment feed item.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.model.MomentFeedItem

object NoteFilter {
    fun get(note: MomentFeedItem) = note.postId
}
