/*
 * Turns one history record into a date header plus a short-drama card, and toDramaSections later
 * drops the repeated headers. The subtitle and the description both reuse buildProgressText. The
 * content item carries the type:id:time key from buildRecordKey.
 */
package com.dx.show.app.core.util

import com.dx.show.app.data.model.entities.HistoryRecordVO
import app.model.FeedItem
import app.model.ShortDramaItem

internal object DramaRecordMapper : (HistoryRecordVO) -> Sequence<FeedItem> {
    override fun invoke(record: HistoryRecordVO): Sequence<FeedItem> {
        val dateKey = record.visitTime.orEmpty().substringBefore(" ").ifBlank { "未知日期" }
        // Negative episode numbers and totals are raised to 0 on the card. buildSubtitle and
        // buildProgressText read the raw values and only add labels when those values are
        // positive.
        val episodeNo = record.dramaEpisodeNo.coerceAtLeast(0)
        val totalEpisode = record.dramaTotalEpisodeCount.coerceAtLeast(0)
        return sequenceOf(
            FeedItem.Section(title = dateKey),
            FeedItem.Content(
                item = ShortDramaItem(
                    id = record.contentId?.toString().orEmpty(),
                    title = record.contentTitle.orEmpty(),
                    subtitle = buildSubtitle(record),
                    description = buildProgressText(record),
                    currentEpisode = episodeNo,
                    episodeCount = totalEpisode,
                    coverUrl = record.contentCover.orEmpty(),
                ),
                recordKey = buildRecordKey(record),
            ),
        )
    }
}
