/*
 * Stateless function object returning a copy of a comment item with replies marked collapsed.
 */
package com.dx.show.app.viewmodel

import app.model.SocialDetailCommentItem

internal object CollapseRepliesUpdate : (SocialDetailCommentItem) -> SocialDetailCommentItem {
    override fun invoke(current: SocialDetailCommentItem): SocialDetailCommentItem {
        return current.copy(isRepliesExpanded = false)
    }
}
