/*
 * Singleton function taking a SocialDetailCommentItem and an Int. It does nothing, because invoke
 * just calls handle, which returns Unit.
 */
package com.dx.show.app.adapter

import app.model.SocialDetailCommentItem

object UnusedCommentIndexListener : (SocialDetailCommentItem, Int) -> Unit {
    fun handle(p1: SocialDetailCommentItem, p2: Int) = Unit

    override fun invoke(p1: SocialDetailCommentItem, p2: Int) = handle(p1, p2)
}
