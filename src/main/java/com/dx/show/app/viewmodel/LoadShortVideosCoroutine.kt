/*
 * Loads one page of a user's short videos into the view model's second UI state, as a refresh that
 * replaces the list or as a load-more that appends to it. run sets a loading flag, fetches the
 * page, works out the viewer's relation to the user, filters the page off the calling dispatcher
 * and writes items and cursors back. Writes after the fetch happen only while the view model still
 * shows the same user.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.core.util.mergeDistinct
import com.dx.show.app.data.repository.ContentRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import app.logging.CrashLogger
import java.util.concurrent.CancellationException

class LoadShortVideosCoroutine(
    private val viewModel: UserProfileViewModel,
    private val refresh: Boolean,
    private val userId: String,
    private val cursorId: String?,
    private val cursorTime: Long?
) {
    suspend fun run(scope: CoroutineScope) {
        val current = viewModel._uiState2.value
        // Refresh sets isShortVideoLoading and load-more sets isShortVideoLoadingMore; both clear
        // the previous error first.
        viewModel._uiState2.value =
            if (!refresh) current.copy(
                isShortVideoLoadingMore = true,
                shortVideoErrorMessage = null,
                shortVideoErrorDetail = null
            ) else current.copy(
                isShortVideoLoading = true,
                shortVideoErrorMessage = null,
                shortVideoErrorDetail = null
            )
        try {
            val response = ContentRepository.fetchUserVideoPage(userId, cursorId, cursorTime)
            val currentIsCurrentUser = viewModel.callIsCurrentUser(userId)
            val currentIsFriend = viewModel.callRefreshFriendshipStatus(userId)
            // Visibility filtering runs on Dispatchers.Default, so the caller's dispatcher is not
            // held by that work.
            val videoPage = withContext(Dispatchers.Default) {
                FilterVisibleVideosCoroutine(response, currentIsCurrentUser, currentIsFriend)()
            }
            val newItems = videoPage.records
            val currentState = viewModel._uiState2.value
            // A response for a user the view model no longer shows is dropped here.
            if (viewModel.shortVideoUserId == userId) {
                // On load-more, mergeDistinct joins old and new items keyed by id; on refresh the
                // new page replaces the list and the refresh time is stamped, while the next
                // cursor is always taken from the new page.
                viewModel._uiState2.value = viewModel._uiState2.value.copy(
                    shortVideoItems = if (!refresh) mergeDistinct(currentState.shortVideoItems, newItems) { it.id } else newItems,
                    isShortVideoLoading = false,
                    isShortVideoLoadingMore = false,
                    isShortVideoLoaded = true,
                    hasShortVideoMore = videoPage.hasNextPage,
                    shortVideoCursorTime = videoPage.nextCursorTime,
                    shortVideoCursorId = videoPage.nextCursorId,
                    lastShortVideoRefreshTime = if (refresh) System.currentTimeMillis() else currentState.lastShortVideoRefreshTime,
                    shortVideoErrorMessage = null
                )
            }
        } catch (e: CancellationException) {
            // Cancellation is rethrown so it ends the coroutine instead of being shown as a load
            // error.
            throw e
        } catch (e: Throwable) {
            if (viewModel.shortVideoUserId == userId) {
                CrashLogger.error(e)
                viewModel._events.emit(
                    UserProfileViewModel.UiEvent.Toast(
                        e.message ?: "获取用户视频失败"
                    )
                )
                val errorState = viewModel._uiState2.value
                // A failed refresh still marks the list loaded and, when no items are shown, sets
                // hasShortVideoMore to false; a failed load-more keeps both values as they were.
                viewModel._uiState2.value = errorState.copy(
                    isShortVideoLoading = false,
                    isShortVideoLoadingMore = false,
                    isShortVideoLoaded = if (!refresh) errorState.isShortVideoLoaded else true,
                    hasShortVideoMore = if (refresh && errorState.shortVideoItems.isEmpty()) false else errorState.hasShortVideoMore,
                    shortVideoErrorMessage = e.message ?: "获取用户视频失败",
                    shortVideoErrorDetail = e.message
                )
            }
        } finally {
            // 仅在仍展示该用户时重置加载状态
            if (scope.isActive && viewModel.shortVideoUserId == userId) {
                if (viewModel._uiState2.value.isShortVideoLoading || viewModel._uiState2.value.isShortVideoLoadingMore) {
                    viewModel._uiState2.value = viewModel._uiState2.value.copy(
                        isShortVideoLoading = false,
                        isShortVideoLoadingMore = false
                    )
                }
            }
        }
    }
}
