package com.dx.show.app.adapter

import app.model.ListRow

/**
 * 分组直播历史列表的 diff 比较：
 *
 * - [ListRow.RowTitle]：分组标题行，仅比较标题文字
 * - [ListRow.RowItem]：直播封面卡片，比较封面资源/日期/人数 text 字段
 *
 * [oldItem] 旧列表中的一行。
 * [newItem] 新列表中的一行。
 * 返回 true 表示这两行视为相同，false 表示不同。
 */
object MineHistorySectionedLiveAdapterItemDiff : (ListRow, ListRow) -> Boolean {
    override fun invoke(oldItem: ListRow, newItem: ListRow): Boolean {
        return when {
            // 情况 1：两行都是分组标题（Section），只比较标题字符串
            oldItem is ListRow.RowTitle && newItem is ListRow.RowTitle -> {
                oldItem.title == newItem.title
            }
            // 情况 2：两行都是“直播卡片”（RowItem），比较封面资源、展示用的日期串、观看人数文案
            oldItem is ListRow.RowItem && newItem is ListRow.RowItem -> {
                // Cards carry no separate id here. Two cards with equal image, date and viewer
                // text compare as the same row.
                oldItem.item.imageRes == newItem.item.imageRes &&
                        oldItem.item.date == newItem.item.date &&
                        oldItem.item.viewerCountText == newItem.item.viewerCountText
            }
            // 情况 3：两行类型不同 → 返回 false
            else -> false
        }
    }
}
