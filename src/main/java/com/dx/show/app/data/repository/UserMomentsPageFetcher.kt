/*
 * Calls ContentRepository.loadUserMomentPage with the user id and optional cursor unchanged,
 * adding no checks, logging or error handling of its own.
 */
package com.dx.show.app.data.repository

import com.dx.show.app.data.model.entities.CursorPageVO
import com.dx.show.app.data.model.entities.UserMomentVO

/** 加载用户笔记游标列表。 */
@PublishedApi
internal class UserMomentsPageFetcher(
  private val userId: String,
  private val cursorTime: String?,
  private val cursorId: Long?
) {
  suspend operator fun invoke(): CursorPageVO<UserMomentVO> = ContentRepository.loadUserMomentPage(userId, cursorTime, cursorId)
}
