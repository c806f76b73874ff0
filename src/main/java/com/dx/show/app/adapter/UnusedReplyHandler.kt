/*
 * Singleton function that accepts a SocialDetailReplyItem and does nothing, forwarding from invoke
 * to handle.
 */
package com.dx.show.app.adapter

import app.model.SocialDetailReplyItem

object UnusedReplyHandler : (SocialDetailReplyItem) -> Unit {
    fun handle(it: SocialDetailReplyItem) = Unit

    override fun invoke(p1: SocialDetailReplyItem) = handle(p1)
}
