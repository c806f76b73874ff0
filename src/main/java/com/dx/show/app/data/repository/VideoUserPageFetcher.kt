package com.dx.show.app.data.repository

import com.dx.show.app.data.model.entities.ContentUserVO
import com.dx.show.app.data.model.entities.CursorPageVO

/**
 * 短视频相关用户的游标分页加载器。
 *
 * @param videoId 视频 id
 * @param cursorTime 游标时间
 * @param cursorId 游标 id
 */
internal class VideoUserPageFetcher(
    private val videoId: Long,
    private val cursorTime: String,
    private val cursorId: Long?,
) {
    /** 以 type = 1 拉取一页用户。 */
    suspend operator fun invoke(): CursorPageVO<ContentUserVO> = ContentRepository.fetchVideoVisitors(
        videoId = videoId,
        type = 1,
        cursorTime = cursorTime,
        cursorId = cursorId,
    )
}
