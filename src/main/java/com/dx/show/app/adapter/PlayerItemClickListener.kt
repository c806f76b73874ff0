/*
 * On a click, passes the holder's current item to the adapter's play toggle, and does nothing
 * while the holder has no item.
 */
package com.dx.show.app.adapter

import android.view.View

internal class PlayerItemClickListener(
    private val adapter: ShortDramaPlayerAdapter,
    private val holder: ShortDramaPlayerAdapter.ShortDramaPlayerViewHolder
) : (View) -> Unit {

    override fun invoke(p1: View) {
        val item = holder.holderItem ?: return
        adapter.onPlayToggleClick(item)
    }
}
