/*
 * Singleton function that accepts a SocialDetailCommentItem and does nothing, since invoke only
 * forwards to handle.
 */
package com.dx.show.app.adapter

import app.model.SocialDetailCommentItem

object UnusedCommentHandler : (SocialDetailCommentItem) -> Unit {
    fun handle(it: SocialDetailCommentItem) = Unit

    override fun invoke(p1: SocialDetailCommentItem) = handle(p1)
}
