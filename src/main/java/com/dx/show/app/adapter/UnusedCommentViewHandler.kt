/*
 * Singleton function that takes a SocialDetailCommentItem, an Int and a View, and ignores all
 * three. invoke forwards to handle, which returns Unit.
 */
package com.dx.show.app.adapter

import android.view.View
import app.model.SocialDetailCommentItem

object UnusedCommentViewHandler : (SocialDetailCommentItem, Int, View) -> Unit {
    fun handle(p1: SocialDetailCommentItem, p2: Int, p3: View) = Unit

    override fun invoke(p1: SocialDetailCommentItem, p2: Int, p3: View) = handle(p1, p2, p3)
}
