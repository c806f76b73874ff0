/*
 * Singleton function that takes a SocialDetailReplyItem, an Int and a View and ignores them.
 * invoke forwards to handle, which returns Unit.
 */
package com.dx.show.app.adapter

import android.view.View
import app.model.SocialDetailReplyItem

object UnusedReplyViewHandler : (SocialDetailReplyItem, Int, View) -> Unit {
    fun handle(p1: SocialDetailReplyItem, p2: Int, p3: View) = Unit

    override fun invoke(p1: SocialDetailReplyItem, p2: Int, p3: View) = handle(p1, p2, p3)
}
