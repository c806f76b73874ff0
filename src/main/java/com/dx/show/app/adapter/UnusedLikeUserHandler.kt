/*
 * Singleton function that accepts a FeedLikeUserItem and does nothing, forwarding from invoke to
 * handle.
 */
package com.dx.show.app.adapter

import app.model.FeedLikeUserItem

object UnusedLikeUserHandler : (FeedLikeUserItem) -> Unit {
    fun handle(it: FeedLikeUserItem) = Unit

    override fun invoke(p1: FeedLikeUserItem) = handle(p1)
}
