package com.dx.show.app.data.model.entities

/**
 * 钱包历史记录游标分页。`nextCursorId`用于下一页的游标参数。
 */
data class WalletLogPage(
    val records: List<WalletLogVO> = emptyList(),
    val hasNext: Boolean = false,
    val nextCursorId: String? = null,
)
