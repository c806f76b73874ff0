/*
 * Loads video details through ContentRepository.fetchVideoDetail; an id of zero or below throws
 * IllegalArgumentException before any request is made.
 */
package com.dx.show.app.data.repository

import com.dx.show.app.data.model.entities.UserVideoVO

/**
 * 视频详情加载器。
 *
 * @param id 用户视频 id（>0 有效）
 */
internal class UserVideoLoader(
    private val id: Long,
) {
    suspend operator fun invoke(): UserVideoVO {
        require(id > 0L) { "短视频信息异常" }
        return ContentRepository.fetchVideoDetail(id = id)
    }
}
