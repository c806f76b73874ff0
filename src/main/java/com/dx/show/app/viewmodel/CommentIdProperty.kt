package com.dx.show.app.viewmodel

import app.model.FeedModels

/**
 * Holds a property reference to each comment item's id.
 */
internal object CommentIdProperty {
    val idAccessor = FeedModels.SocialDetailCommentItem::id
}
