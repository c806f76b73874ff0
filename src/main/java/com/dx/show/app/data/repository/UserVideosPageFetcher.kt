/*
 * Forwards the user id and optional cursor unchanged to ContentRepository.loadUserVideoPage,
 * adding no validation, logging or error handling of its own.
 */
package com.dx.show.app.data.repository

import com.dx.show.app.data.model.entities.CursorPageVO
import com.dx.show.app.data.model.entities.UserVideoVO

/**
 * Loads a user's video cursor page.
 */
@PublishedApi
internal class UserVideosPageFetcher(
  private val userId: String,
  private val cursorTime: String?,
  private val cursorId: Long?
) {
  suspend operator fun invoke(): CursorPageVO<UserVideoVO> = ContentRepository.loadUserVideoPage(userId, cursorTime, cursorId)
}
