package com.dx.show.app.viewmodel

import app.model.PostItem

/** 个人主页短视频 Tab 状态。 */
data class MineShortVideoUiState(
    val items: List<PostItem> = emptyList(),
    val isLoading: Boolean = false,
    val isLoadingMore: Boolean = false,
    val hasLoaded: Boolean = false,
    val hasMore: Boolean = true,
    val nextCursorTime: String? = null,
    val nextCursorId: Long? = null,
    val lastRefreshTime: Long = 0L,
    val errorMessage: String? = null,
)
