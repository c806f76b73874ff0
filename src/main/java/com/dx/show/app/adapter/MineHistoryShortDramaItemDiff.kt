package com.dx.show.app.adapter

/**
 * 短剧列表的 diff 比较：
 *
 * - [app.model.FeedItem.Section]：分组标题行，仅比较标题文字
 * - [app.model.FeedItem.Content]：短剧卡片，比较 recordKey
 *
 * [oldItem] 旧列表中的一行。
 * [newItem] 新列表中的一行。
 * 返回 true 表示这两行视为相同，false 表示不同。
 */
object MineHistoryShortDramaItemDiff : (app.model.FeedItem, app.model.FeedItem) -> Boolean {
    override fun invoke(
        oldItem: app.model.FeedItem,
        newItem: app.model.FeedItem
    ): Boolean {
        // Rows of different types never match.
        return when {
            // 情况 1：分组标题（Section）只比较标题文字
            oldItem is app.model.FeedItem.Section && newItem is app.model.FeedItem.Section ->
                oldItem.title == newItem.title
            // 情况 2：短剧卡片（Content）比较 recordKey（同一 key 视为同一条记录）
            oldItem is app.model.FeedItem.Content && newItem is app.model.FeedItem.Content ->
                oldItem.recordKey == newItem.recordKey
            // 情况 3：类型不同
            else -> false
        }
    }
}
