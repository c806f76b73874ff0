/*
 * Exposes viewer-list loading and one viewer action to the UI. Each method wraps a single
 * LiveRepository call in requestAsFlow's setBlock and returns the resulting SharedFlow of
 * LoadResult, so callers collect a flow instead of receiving data directly.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.data.model.entities.LiveViewerAction
import com.dx.show.app.data.model.entities.LiveViewerPageVO
import com.dx.show.app.data.repository.LiveRepository
import com.dx.show.core.base.vm.BaseViewModel
import kotlinx.coroutines.flow.SharedFlow
import app.result.LoadResult
import app.result.requestAsFlow

class LiveAudienceViewModel : BaseViewModel() {

    /**
     * 加载观众分页。
     *
     * @param page 页码
     * @return [LoadResult]<[LiveViewerPageVO]> 的分页结果
     */
    fun fetchPage(page: Int): SharedFlow<LoadResult<LiveViewerPageVO>> {
        return requestAsFlow { setBlock { LiveRepository.fetchViewerPage(page) } }
    }

    /**
     * Room-scoped counterpart of fetchPage: the same page index, plus the roomId forwarded to the
     * repository.
     */
    fun fetchRoomPages(roomId: String, page: Int): SharedFlow<LoadResult<LiveViewerPageVO>> =
        requestAsFlow { setBlock { LiveRepository.fetchRoomViewers(roomId, page) } }

    /**
     * The outcome carries no data, so success is only signalled as LoadResult of Unit.
     */
    fun sendViewerAction(
        roomId: String,
        userId: String,
        action: LiveViewerAction,
    ): SharedFlow<LoadResult<Unit>> =
        requestAsFlow { setBlock { LiveRepository.updateViewerAction(roomId, userId, action) } }
}
