/*
 * Keeps a cursor-paged list of interaction items in a StateFlow and reports load and mark-all-read
 * results through a SharedFlow of events. Subclasses supply page fetching, item conversion, ids
 * and copying. loadPage fetches one page, converts it on the computation dispatcher, and then
 * either replaces the list on refresh or merges the page by id on load more. Only one load runs at
 * a time, so requestRefresh sets pendingRefresh and waits until the running load finishes.
 */
package com.dx.show.app.viewmodel

import androidx.lifecycle.viewModelScope
import com.dx.show.app.core.util.mergeById
import com.dx.show.app.data.model.entities.InteractionCursorPageVO
import com.dx.show.app.data.model.entities.InteractionMessageVO
import com.dx.show.app.data.repository.InteractionRepository
import com.dx.show.core.base.vm.BaseViewModel
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import app.logging.CrashLogger
import app.model.InteractionType

abstract class InteractionCursorListViewModel<T>(
    private val computationDispatcher: CoroutineDispatcher = Dispatchers.Default
) : BaseViewModel() {
    protected abstract val defaultErrorMessage: String
    protected abstract val sourceType: InteractionType
    private val mutableState = MutableStateFlow(InteractionListUiState<T>())
    val state: StateFlow<InteractionListUiState<T>> = mutableState.asStateFlow()
    /**
     * With four extra buffer slots, emit suspends only after four events are waiting on a slow
     * collector.
     */
    private val mutableEvents = MutableSharedFlow<MarkReadResult>(extraBufferCapacity = 4)
    val events = mutableEvents.asSharedFlow()
    // Bumped after marking all read so pages still in flight copy their items before they are stored
    @Volatile
    private var requestVersion = 0L
    /**
     * Set when a refresh is requested during a load, and checked and cleared at the end of
     * loadPage whether the load succeeded or failed.
     */
    private var pendingRefresh = false

    protected abstract suspend fun fetchPage(cursorTime: String?, cursorId: String?): InteractionCursorPageVO<InteractionMessageVO>
    protected abstract fun itemId(item: T): String
    protected abstract fun copyItem(item: T): T
    protected abstract fun toItem(source: InteractionMessageVO, index: Int): T
    fun requestRefresh() {
        val current = mutableState.value
        if (current.isRefreshing || current.isLoadingMore) {
            pendingRefresh = true
            return
        }
        reload()
    }
    /**
     * Calls markTypeAsRead for sourceType; syncReadStatus discards the returned count.
     */
    open suspend fun queryUnreadCountAsync(): Int? = InteractionRepository.markTypeAsRead(sourceType)
    fun updateItems(transform: (List<T>) -> List<T>) {
        mutableState.update { it.copy(items = transform(it.items)) }
    }
    fun loadMore() {
        if (!mutableState.value.hasMore) return
        loadPage(refresh = false)
    }
    fun refresh() {
        // This marks all items read rather than reloading. The finally block clears
        // isMarkingAllRead even on failure or cancellation, so a later call can run.
        if (mutableState.value.isMarkingAllRead) return
        mutableState.update { it.copy(isMarkingAllRead = true) }
        viewModelScope.launch {
            try {
                syncReadStatus()
            } finally {
                mutableState.update { it.copy(isMarkingAllRead = false) }
            }
        }
    }
    private suspend fun syncReadStatus() {
        try {
            queryUnreadCountAsync()
            // Bumping the version tells any fetch started earlier to copy its items as well.
            requestVersion += 1L
            withContext(computationDispatcher) { updateItems { it.map { item -> copyItem(item) } } }
            mutableEvents.emit(MarkReadResult.AllRead)
        } catch (exception: CancellationException) {
            throw exception
        } catch (error: Exception) {
            CrashLogger.error(error)
            mutableEvents.emit(MarkReadResult.Error(error.message ?: "更新互动消息已读状态失败"))
        }
    }

    fun reload() = loadPage(refresh = true)

    private fun loadPage(refresh: Boolean) {
        val startState = mutableState.value
        // State is checked here and again inside the coroutine, because another load may start
        // between launch and run.
        if (startState.isRefreshing || startState.isLoadingMore) return
        viewModelScope.launch {
            val current = mutableState.value
            if (current.isRefreshing || current.isLoadingMore) return@launch
            mutableState.update { state -> if (refresh) state.copy(isRefreshing = true) else state.copy(isLoadingMore = true) }
            val version = requestVersion
            try {
                // Refresh starts from null cursors; load more continues from the cursors that the
                // previous page stored.
                val page = fetchPage(if (refresh) null else current.nextCursorTime, if (refresh) null else current.nextCursorId)
                // For example, with 20 items loaded, a 10-record page gets indexes 20 to 29; on
                // refresh the indexes are 0 to 9.
                val offset = if (refresh) 0 else current.items.size
                withContext(computationDispatcher) {
                    val incoming = page.records.mapIndexed { index, vo -> toItem(vo, index + offset) }
                    // If mark-all-read ran during the fetch, requestVersion no longer matches, so
                    // the incoming items also go through copyItem, like the stored ones.
                    mutableState.update { state ->
                        val currentItems = if (version != requestVersion) incoming.map { item -> copyItem(item) } else incoming
                        val merged = if (refresh) currentItems else state.items.mergeById(currentItems, ::itemId)
                        // hasMore stays true only when the page reports a next page and both
                        // cursors are non-blank, so loadMore stops instead of fetching with a
                        // missing cursor.
                        state.copy(items = merged, isRefreshing = false, isLoadingMore = false, hasMore = page.hasNext && !page.nextCursorTime.isNullOrBlank() && !page.nextCursorId.isNullOrBlank(), nextCursorTime = page.nextCursorTime, nextCursorId = page.nextCursorId, hasLoaded = true, errorMessage = null, lastRefreshTime = if (refresh) System.currentTimeMillis() else state.lastRefreshTime)
                    }
                }
            } catch (exception: CancellationException) {
                throw exception
            } catch (error: Exception) {
                CrashLogger.error(error)
                val message = error.message ?: defaultErrorMessage
                // On failure both loading flags are cleared and the existing items are kept; the
                // message is also sent as an event.
                mutableState.update { it.copy(isRefreshing = false, isLoadingMore = false, hasLoaded = true, errorMessage = message) }
                mutableEvents.emit(MarkReadResult.Error(message))
            }
            // Runs after success or failure, turning a refresh requested mid-load into a new load
            // now that the flags are cleared.
            if (pendingRefresh) {
                pendingRefresh = false
                loadPage(refresh = true)
            }
        }
    }
}
