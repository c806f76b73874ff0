/*
 * On a click, passes the holder's current item to the adapter's comment action, and does nothing
 * while the holder has no item.
 */
package com.dx.show.app.adapter

import android.view.View

internal class PlayerItemAltClickListener(
    private val adapter: ShortDramaPlayerAdapter,
    private val holder: ShortDramaPlayerAdapter.ShortDramaPlayerViewHolder
) : (View) -> Unit {

    override fun invoke(p1: View) {
        val item = holder.holderItem ?: return
        adapter.onCommentClick(item)
    }
}
