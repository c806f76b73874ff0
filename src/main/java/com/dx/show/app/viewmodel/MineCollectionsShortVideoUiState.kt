package com.dx.show.app.viewmodel

import app.model.PostItem

/**
 * 短视频收藏Tab的UI状态，包含列表数据、分页信息与提示消息等。
 */
data class MineCollectionsShortVideoUiState(
    val items: List<PostItem> = emptyList(),
    val isRefreshing: Boolean = false,
    val isLoadingMore: Boolean = false,
    val hasLoaded: Boolean = false,
    val hasMore: Boolean = true,
    val lastRefreshTime: Long = 0L,
    val errorMessage: String? = null,
)
