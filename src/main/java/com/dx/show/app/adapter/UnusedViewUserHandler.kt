/*
 * Singleton function that accepts a FeedViewUserItem and does nothing, forwarding from invoke to
 * handle.
 */
package com.dx.show.app.adapter

import app.model.FeedViewUserItem

object UnusedViewUserHandler : (FeedViewUserItem) -> Unit {
    fun handle(it: FeedViewUserItem) = Unit

    override fun invoke(p1: FeedViewUserItem) = handle(p1)
}
