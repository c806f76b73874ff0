package com.dx.show.app.viewmodel

import com.dx.show.app.data.model.entities.HistoryRecordVO

/**
 * 历史记录页面状态
 */
data class HistoryPageState(
    val records: List<HistoryRecordVO> = emptyList(),
    /** 是否已触发过数据加载 */
    val hasLoaded: Boolean = false,
    val isLoading: Boolean = false,
    val hasMore: Boolean = true,
    val nextCursorTime: String? = null,
    val nextCursorId: Long? = null
)
