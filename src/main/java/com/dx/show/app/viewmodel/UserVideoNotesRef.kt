/*
 * Holds a content repository and forwards requests for a user's video notes, filtered by tab and
 * starting from an optional cursor. Each call returns one cursor page.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.data.model.entities.CursorPageVO
import com.dx.show.app.data.model.entities.UserVideoVO
import com.dx.show.app.data.repository.ContentRepository

private class UserVideoNotesRef(private val receiver: ContentRepository) {
    suspend fun fetchUserVideoNotes(userId: String, tab: String, cursor: Long?): CursorPageVO<UserVideoVO> =
        receiver.getUserVideoNotes(userId, tab, cursor)
}
