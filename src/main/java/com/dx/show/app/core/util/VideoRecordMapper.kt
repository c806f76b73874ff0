package com.dx.show.app.core.util

import com.dx.show.app.data.model.entities.HistoryRecordVO
import com.dx.show.app.model.FeedVideoItem
import app.model.FeedBlock
import app.resources.DrawableIds as Drawables

/**
 * Emits a date header followed by one content block. The caller removes repeated headers.
 */
internal object VideoRecordMapper : (HistoryRecordVO) -> Sequence<FeedBlock> {
    override fun invoke(record: HistoryRecordVO): Sequence<FeedBlock> {
        // The title is the text before the first space in visitTime. A missing or blank time gets
        // a fixed fallback title.
        val dateKey = record.visitTime.orEmpty().substringBefore(" ").ifBlank { "未知日期" }
        // A null authorUserId gives "". resolveAuthorName then still tries the nickname and show
        // id.
        val creatorId = record.authorUserId?.toString().orEmpty()
        val creatorName = resolveAuthorName(record, creatorId)
        // Only the id, title, cover, creator, like count and liked state come from the record.
        // Every other field is a fixed default.
        return sequenceOf(
            FeedBlock.SectionBlock(
                title = dateKey,
            ),
            FeedBlock.ContentBlock(
                itemId = buildRecordKey(record),
                videoId = record.contentId?.toString().orEmpty(),
                coverUrl = record.contentCover.orEmpty(),
                playCount = record.likeCount.toString(),
                item = FeedVideoItem(
                    videoId = record.contentId?.toString().orEmpty(),
                    title = record.contentTitle.orEmpty(),
                    creatorId = creatorId,
                    creatorName = creatorName,
                    creatorAvatar = normalizeAvatar(record),
                    time = "",
                    location = "",
                    width = 0,
                    height = 0,
                    likeCount = toClampedInt(record.likeCount),
                    commentCount = 0,
                    favoriteCount = 0,
                    shareCount = "0",
                    coverRes = Drawables.placeholder,
                    videoUrl = "",
                    isLiked = record.liked,
                ),
            ),
        )
    }
}
