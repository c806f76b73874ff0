/*
 * Returns a copy of a comment item with its reply-loading flag turned on.
 */
package com.dx.show.app.viewmodel

import app.model.SocialDetailCommentItem

internal fun SocialDetailCommentItem.markLoading(): SocialDetailCommentItem {
    return copy(isReplyLoading = true)
}
