/*
 * Forwards a click on any view to the adapter's back callback and ignores the clicked view.
 */
package com.dx.show.app.adapter

import android.view.View

internal class ShortDramaClickAction(
    private val adapter: FeedVideoPagerAdapter
) : (View) -> Unit {
    override fun invoke(view: View) {
        adapter.onBackClick.invoke()
    }
}
