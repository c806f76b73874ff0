package app.ui.common

import androidx.annotation.MainThread
import app.model.HomeFeedItem
import app.model.ShortDramaItem

/**
 * 通用 Feed Tab 接口
 */
interface FeedItemHandler {

    // ==================== Refresh ====================
    /**
     * 设置刷新监听接口
     */
    fun setRefreshListener(listener: Refreshable?) {
    }

    // ==================== Player ====================
    /**
     * 设置视频项目的监听器。
     */
    fun setItemListener(listener: FeedVideoFilter?)

    // ==================== Highlighted ====================
    @MainThread
    fun isItemHighlighted(item: HomeFeedItem): Boolean {
        // By default no item is highlighted, because the ID check below always returns false.
        return isItemIdHighlighted(item.id)
    }

    /**
     * 检查 Feed 项是否高亮
     *
     * @param itemId Feed 项 ID
     * @return 是否高亮
     */
    fun isItemIdHighlighted(itemId: String): Boolean {
        return false
    }

    /**
     * The default key is empty, so implementers that need a distinct key must override it.
     */
    fun getFeedKey(): String {
        return ""
    }

    /**
     * By default no short drama item is reported as shown.
     */
    fun isContentItemShown(item: ShortDramaItem): Boolean {
        return false
    }
}
