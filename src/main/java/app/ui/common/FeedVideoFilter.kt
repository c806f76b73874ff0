package app.ui.common

import com.dx.show.app.model.FeedVideoItem

/**
 * 视频选择过滤器
 */
interface FeedVideoFilter {
    /** 是否可被选为当前播放项 */
    fun isSelectable(item: FeedVideoItem): Boolean

    /** 是否可播放 */
    fun isPlayable(item: FeedVideoItem): Boolean

    /** 是否可自动播放（默认 false） */
    fun canAutoPlay(item: FeedVideoItem): Boolean = false

    /** 是否可预加载（默认 false） */
    fun canPreload(item: FeedVideoItem): Boolean = false

    /** True when the host shows the comments of [item] itself, instead of the feed page. */
    fun interceptComments(item: FeedVideoItem): Boolean = false

    /** True when the host shows the comments of the drama [item] itself. */
    fun interceptShortDramaComments(item: FeedVideoItem): Boolean = false

    /** True when the host shares [item] itself. */
    fun interceptShare(item: FeedVideoItem): Boolean = false
}
