/*
 * Holds the single platform message a conversation screen shows and opens its linked work.
 * showMessage publishes one item through items, and loadDetail resolves that item's jump target,
 * calls the repository and reports the outcome once through events as Ready or Error.
 */
package com.dx.show.app.viewmodel

import androidx.lifecycle.viewModelScope
import app.logging.CrashLogger
import app.model.ContentType
import app.model.PlatformMessageItem
import com.dx.show.app.core.util.messageOrFallback
import com.dx.show.app.data.repository.InteractionRepository
import com.dx.show.core.base.vm.BaseViewModel
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class PlatformMessageConversationViewModel : BaseViewModel() {
    private val mutableItems = MutableStateFlow<List<PlatformMessageItem>>(emptyList())
    val items: StateFlow<List<PlatformMessageItem>> = mutableItems.asStateFlow()
    /**
     * There is no replay and no buffer, so emit waits for active collectors, and an outcome
     * emitted while nothing collects is lost.
     */
    private val mutableEvents = MutableSharedFlow<LoadResult<PlatformMessageItem>>()
    val events: SharedFlow<LoadResult<PlatformMessageItem>> = mutableEvents.asSharedFlow()

    /**
     * Only loadDetail sets this, and its finally block clears it, so at most one request from this
     * view model runs at a time.
     */
    private var loading = false

    fun showMessage(
        id: String,
        contentId: String,
        subType: Int,
        content: String,
        auditReason: String,
        workName: String,
        coverUrl: String,
        notifyTime: String,
    ) {
        // Replaces the whole list, so any earlier message is dropped rather than appended.
        mutableItems.value = listOf(
            PlatformMessageItem(
                id = id,
                contentId = contentId,
                subType = subType,
                content = content,
                auditReason = auditReason,
                workName = workName,
                coverUrl = coverUrl,
                notifyTime = notifyTime,
            )
        )
    }

    fun loadDetail(item: PlatformMessageItem) {
        // A null target ends the call with no request and no event.
        val contentType = item.resolveJumpTarget() ?: return
        val rspType = when (contentType) {
            ContentType.SOCIAL -> 1
            ContentType.SHORT_VIDEO -> 2
        }
        // A second call while a request is in flight returns silently, also without an event.
        if (loading) return
        loading = true
        viewModelScope.launch {
            try {
                InteractionRepository.likeContent(item.contentId, rspType)
                mutableEvents.emit(LoadResult.Ready(item))
            } catch (cancelled: CancellationException) {
                throw cancelled
            } catch (exception: Exception) {
                CrashLogger.error(exception)
                mutableEvents.emit(LoadResult.Error(exception.messageOrFallback("获取作品详情失败")))
            } finally {
                loading = false
            }
        }
    }
}
