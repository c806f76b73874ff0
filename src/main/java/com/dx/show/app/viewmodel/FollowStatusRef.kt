/*
 * Holds a content repository and passes follow-status lookups for a user id straight to it.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.data.model.entities.FollowStatusVO
import com.dx.show.app.data.repository.ContentRepository

private class FollowStatusRef(private val receiver: ContentRepository) {
    suspend fun fetchFollowStatus(userId: Long): FollowStatusVO =
        receiver.fetchFollowStatus(userId)
}
