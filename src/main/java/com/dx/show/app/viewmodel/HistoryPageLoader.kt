/*
 * Fetches one cursor page of history records that match a keyword, always passing a fixed first
 * argument of 1.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.data.model.entities.CursorPageVO
import com.dx.show.app.data.model.entities.HistoryRecordVO
import com.dx.show.app.data.repository.HistoryRepository

internal suspend fun loadHistoryPage(keyword: String, cursor: Long): CursorPageVO<HistoryRecordVO> =
    HistoryRepository.fetchHistory(1, keyword, cursor)
