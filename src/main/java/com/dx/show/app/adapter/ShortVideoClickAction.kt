/*
 * Click callback that forwards a click on any view to the adapter's back handler.
 */
package com.dx.show.app.adapter

import android.view.View

internal class ShortVideoClickAction(
    private val adapter: FeedVideoPagerAdapter
) : (View) -> Unit {
    override fun invoke(view: View) {
        adapter.onBackClick.invoke()
    }
}
