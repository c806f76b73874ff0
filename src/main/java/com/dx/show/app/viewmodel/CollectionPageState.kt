package com.dx.show.app.viewmodel

import com.dx.show.app.data.model.entities.FavoriteVO

/**
 * collection 记录页状态。
 */
data class CollectionPageState(
    val records: List<FavoriteVO> = emptyList(),
    val hasLoaded: Boolean = false,
    val isLoading: Boolean = false,
    val hasMore: Boolean = true,
    val nextCursorTime: String? = null,
    val nextCursorId: Long? = null,
)
