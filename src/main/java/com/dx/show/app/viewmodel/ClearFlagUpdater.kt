/*
 * Returns a copy of a comment item with its reply-loading flag turned off.
 */
package com.dx.show.app.viewmodel

import app.model.SocialDetailCommentItem

internal fun SocialDetailCommentItem.clearLoading(): SocialDetailCommentItem {
    return copy(isReplyLoading = false)
}
