package com.dx.show.app.data.repository

import com.dx.show.app.data.model.entities.ContentUserVO
import com.dx.show.app.data.model.entities.CursorPageVO

internal class ContentUserCursorPage(
    private val videoId: Long,
    private val cursorTime: String?,
    private val cursorId: Long?,
) {
    suspend operator fun invoke(): CursorPageVO<ContentUserVO> {
        // The visitor list of type 2 (browse); cursor values are passed through as given, including null.
        return ContentRepository.fetchVideoVisitors(
            videoId = videoId,
            type = 2,
            cursorTime = cursorTime,
            cursorId = cursorId,
        )
    }
}
