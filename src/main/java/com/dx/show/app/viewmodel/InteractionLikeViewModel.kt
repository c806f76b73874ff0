/*
 * Lists like messages page by page through the cursor-based list base class, which calls fetchPage
 * with the last cursor and turns each server message into an item through toItem, with copyItem
 * giving the read form of an item. Opening a work is a separate path: requestOpenWork calls the
 * repository's likeContent for the item's content and then reports on likeEvents, either Ready
 * with the same item or Error with a message, while the opening flag lets one such request run at
 * a time.
 */
package com.dx.show.app.viewmodel

import androidx.lifecycle.viewModelScope
import app.logging.CrashLogger
import app.model.InteractionLikeItem
import app.model.InteractionType
import com.dx.show.app.core.util.InteractionMapper
import com.dx.show.app.core.util.messageOrFallback
import com.dx.show.app.data.model.entities.InteractionCursorPageVO
import com.dx.show.app.data.model.entities.InteractionMessageVO
import com.dx.show.app.data.repository.InteractionRepository
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

/** 点赞消息列表；点开一条时先确认作品仍在，再交给页面跳转。 */
class InteractionLikeViewModel : InteractionCursorListViewModel<InteractionLikeItem>() {
    override val defaultErrorMessage: String = "获取点赞消息失败"
    override val sourceType: InteractionType = InteractionType.LIKE

    /**
     * A SharedFlow with no replay drops an emitted result when nobody collects, so the page must
     * be collecting before the user taps.
     */
    private val mutableLikeEvents = MutableSharedFlow<LoadResult<InteractionLikeItem>>(extraBufferCapacity = 4)
    val likeEvents: SharedFlow<LoadResult<InteractionLikeItem>> = mutableLikeEvents.asSharedFlow()
    /**
     * Set before the launch and cleared in finally, so further taps are ignored until the request
     * ends, whether it succeeded, failed or was cancelled.
     */
    private var opening = false

    override suspend fun fetchPage(cursorTime: String?, cursorId: String?): InteractionCursorPageVO<InteractionMessageVO> =
        InteractionRepository.fetchLikes(cursorTime, cursorId)

    override fun itemId(item: InteractionLikeItem): String = item.id

    override fun copyItem(item: InteractionLikeItem): InteractionLikeItem = item.copy(isRead = true)

    override fun toItem(source: InteractionMessageVO, index: Int): InteractionLikeItem =
        InteractionMapper.toActivityItem(source, index)

    fun requestOpenWork(item: InteractionLikeItem) {
        if (opening) return
        opening = true
        viewModelScope.launch {
            try {
                InteractionRepository.likeContent(item.contentId, item.subType)
                mutableLikeEvents.emit(LoadResult.Ready(item))
            } catch (error: Exception) {
                // Cancellation, such as the ViewModel being cleared, is passed on, so it is
                // neither logged nor shown as an error.
                if (error is CancellationException) throw error
                CrashLogger.error(error)
                mutableLikeEvents.emit(LoadResult.Error(error.messageOrFallback("获取作品详情失败")))
            } finally {
                opening = false
            }
        }
    }
}
