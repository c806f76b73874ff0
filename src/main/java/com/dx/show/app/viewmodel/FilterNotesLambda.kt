/*
 * Keeps only the moments of a cursor page that VisibilityRules lets this viewer see, given whether
 * the viewer is the owner or a friend, and maps the kept page to feed items with a fresh time
 * formatter.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.core.util.FeedMapper
import com.dx.show.app.core.util.TimeFormatUtils
import com.dx.show.app.core.util.VisibilityRules
import com.dx.show.app.data.model.entities.CursorPageVO
import com.dx.show.app.data.model.entities.UserMomentVO
import com.dx.show.app.model.MomentFeedItem

/**
 * 过滤笔记
 */
class FilterNotesLambda(
    private val vo: CursorPageVO<UserMomentVO>,
    private val isCurrentUser: Boolean,
    private val isFriend: Boolean
) {
    suspend operator fun invoke(): CursorPageVO<MomentFeedItem> {
        val filtered = vo.records.filter { moment ->
            VisibilityRules.canView(
                visibility = moment.visibility,
                auditStatus = moment.auditStatus,
                isCurrentUser = isCurrentUser,
                isFriend = isFriend
            )
        }
        // Only the records are swapped in the copy, so the page's other fields pass to the mapper
        // unchanged even when filtering empties the list.
        return FeedMapper.toMomentFeedPage(
            page = vo.copy(records = filtered),
            formatter = TimeFormatUtils.createFormatter()
        )
    }
}
