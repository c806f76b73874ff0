/*
 * Supplies the platform-message specifics to the shared cursor list view model: its error text,
 * source type, page fetch, item identity and mapping.
 */
package com.dx.show.app.viewmodel

import app.model.InteractionType
import app.model.PlatformMessageThreadItem
import com.dx.show.app.core.util.InteractionMapper
import com.dx.show.app.data.model.entities.InteractionCursorPageVO
import com.dx.show.app.data.model.entities.InteractionMessageVO
import com.dx.show.app.data.repository.InteractionRepository

/** 平台消息列表。 */
class PlatformMessageListViewModel : InteractionCursorListViewModel<PlatformMessageThreadItem>() {
    override val defaultErrorMessage: String = "获取平台消息失败"
    override val sourceType: InteractionType = InteractionType.PLATFORM

    /**
     * Passes both cursors straight to the repository without checks.
     */
    override suspend fun fetchPage(
        cursorTime: String?,
        cursorId: String?,
    ): InteractionCursorPageVO<InteractionMessageVO> =
        InteractionRepository.fetchCursorPage(cursorTime, cursorId)

    override fun itemId(item: PlatformMessageThreadItem): String = item.id

    override fun toItem(source: InteractionMessageVO, index: Int): PlatformMessageThreadItem =
        InteractionMapper.toPlatformItem(source, index)

    /**
     * Returns a new instance with isRead set to true and the other fields kept.
     */
    override fun copyItem(item: PlatformMessageThreadItem): PlatformMessageThreadItem = item.copy(isRead = true)
}
