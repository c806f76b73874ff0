/*
 * Turns one history record into a date header and a video content block for toVideoSections. The
 * block carries the record key from buildRecordKey, the cover, and a FeedVideoItem whose author
 * name and avatar come from the shared helpers. The record carries no media details, so the video
 * URL, size and most counts are fixed as empty or zero.
 */
package com.dx.show.app.core.util

import com.dx.show.app.data.model.entities.HistoryRecordVO
import com.dx.show.app.model.FeedVideoItem
import app.model.FeedBlock
import app.resources.DrawableIds as Drawables

internal object VideoRecordMapper : (HistoryRecordVO) -> Sequence<FeedBlock> {
    override fun invoke(record: HistoryRecordVO): Sequence<FeedBlock> {
        // The day part is the text before the first space of visitTime, with the fixed fallback
        // label used when that part is blank.
        val dateKey = record.visitTime.orEmpty().substringBefore(" ").ifBlank { "未知日期" }
        val creatorId = record.authorUserId?.toString().orEmpty()
        val creatorName = resolveAuthorName(record, creatorId)
        // The block's likeCount is the raw Long as text, while the detail's likedCount goes
        // through toClampedInt. A value of -1 therefore shows as -1 in the block and as 0 in the
        // detail.
        return sequenceOf(
            FeedBlock.SectionBlock(
                title = dateKey,
            ),
            FeedBlock.ContentBlock(
                recordKey = buildRecordKey(record),
                noteId = record.contentId?.toString().orEmpty(),
                imageUrl = record.contentCover.orEmpty(),
                likeCount = record.likeCount.toString(),
                detailItem = FeedVideoItem(
                    id = record.contentId?.toString().orEmpty(),
                    title = record.contentTitle.orEmpty(),
                    creatorId = creatorId,
                    nickname = creatorName,
                    avatarUrl = normalizeAvatar(record),
                    description = "",
                    location = "",
                    width = 0,
                    height = 0,
                    giftCount = 0,
                    likedCount = toClampedInt(record.likeCount),
                    commentCount = 0,
                    browseCount = 0,
                    collectedCount = 0,
                    shareCount = "0",
                    coverRes = Drawables.placeholder,
                    videoUrl = "",
                    isLiked = record.liked,
                ),
            ),
        )
    }
}
