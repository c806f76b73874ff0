/*
 * Turns one history record into a date header followed by a post card. toArticleSections flattens
 * these pairs and then strips the repeated headers. The author name, avatar and clamped like count
 * come from the helpers in HistoryMapper. Fields the record does not hold, such as location and
 * the comment and view counts, are filled with fixed empty or zero values.
 */
package com.dx.show.app.core.util

import com.dx.show.app.data.model.entities.HistoryRecordVO
import com.dx.show.app.model.SocialMediaContent
import com.dx.show.app.model.SocialPostItem
import feed.PostFeedItem

internal object ArticleRecordMapper : (HistoryRecordVO) -> Sequence<PostFeedItem> {
    override fun invoke(record: HistoryRecordVO): Sequence<PostFeedItem> {
        // The day part is the text before the first space of visitTime. A null, empty or
        // leading-space visitTime leaves it blank, so the fixed fallback label is used instead.
        val dateKey = record.visitTime.orEmpty().substringBefore(" ").ifBlank { "未知日期" }
        val coverUrl = record.contentCover.orEmpty()
        val creatorId = record.authorUserId?.toString().orEmpty()
        // resolveAuthorName uses the nickname first, then the show id, then this creatorId.
        val creatorName = resolveAuthorName(record, creatorId)
        return sequenceOf(
            PostFeedItem.TitleSection(
                title = dateKey,
            ),
            PostFeedItem.ContentItem(
                item = SocialPostItem(
                    nickname = creatorName,
                    avatarUrl = normalizeAvatar(record),
                    publishTime = record.visitTime.orEmpty(),
                    content = record.contentTitle.orEmpty(),
                    mediaContent = if (coverUrl.isNotBlank()) {
                        // Only a non-blank cover becomes a one-image grid. Otherwise ImageGrid is
                        // built with its defaults, so no blank URL is put in the list.
                        SocialMediaContent.ImageGrid(imageUrlList = listOf(coverUrl))
                    } else {
                        SocialMediaContent.ImageGrid()
                    },
                    location = "",
                    likeCount = toClampedInt(record.likeCount),
                    commentCount = 0,
                    viewCount = 0,
                    isLiked = record.liked,
                    id = record.contentId?.toString().orEmpty(),
                    creatorId = creatorId,
                ),
            ),
        )
    }
}
