/*
 * Keeps only the records VisibilityRules lets this viewer see, given whether the profile is their
 * own and whether waiting items are allowed. It then converts the filtered page into a PostItem
 * page stamped with the current time text.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.core.util.VisibilityRules
import com.dx.show.app.core.util.nowText
import com.dx.show.app.core.util.toRemovableVideoPage
import com.dx.show.app.data.model.entities.CursorPageVO
import com.dx.show.app.data.model.entities.UserVideoVO
import app.model.PostItem

@Suppress("FunctionName")
internal suspend fun UserProfileViewModel.filterVisibleVideosCoroutine(
    page: CursorPageVO<UserVideoVO>,
    isMe: Boolean,
    allowWaiting: Boolean
): CursorPageVO<PostItem> {
    // canView already receives auditStatus, so the conversion is told not to filter on audit
    // status again.
    return page.copy(
        records = page.records.filter { video ->
            VisibilityRules.canView(video.visibility, video.auditStatus, isMe, allowWaiting)
        }
    ).toRemovableVideoPage(filterAuditStatus = false, nowText = nowText())
}
