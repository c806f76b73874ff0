/*
 * A sealed hierarchy that lets one feed list mix content cards and section titles, which can be
 * matched exhaustively.
 */
package app.model

import com.dx.show.app.model.FeedVideoItem

/** Feed 区块模型：内容卡片或区块标题 */
sealed class FeedBlock {

    /**
     * Keeps the card's display fields alongside the full FeedVideoItem.
     */
    data class ContentBlock(
        val recordKey: String,
        val noteId: String,
        val imageUrl: String,
        val likeCount: String,
        val detailItem: FeedVideoItem
    ) : FeedBlock()

    /** 区块标题 */
    data class SectionBlock(
        val title: String
    ) : FeedBlock()
}
