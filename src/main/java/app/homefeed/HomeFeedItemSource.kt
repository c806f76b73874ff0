package app.homefeed

import com.dx.show.app.viewmodel.HistoryViewModel

/**
 * HomeFeedItemSource 接口
 */
interface HomeFeedItemSource {

    /**
     * 提供 HistoryViewModel
     */
    fun historyViewModel(): HistoryViewModel

    /**
     * 判断Item是否被过滤
     *
     * 实现者可覆写，默认不过滤。
     */
    fun isItemExcluded(itemId: String): Boolean = false

}
