/*
 * Toggles a reason item on click.
 */
package com.dx.show.ui.fragments.home

import android.view.View

internal class ReasonItemClickListener(
    private val holder: LifeFlightRefundFragment.ReasonHolder,
    private val adapter: LifeFlightRefundFragment.ReasonAdapter
) : View.OnClickListener {

    override fun onClick(view: View) {
        // Disabled items are ignored; an enabled item passes the inverse of its current checked
        // state to the adapter, so a checked item becomes unchecked.
        if (holder.item().isEnabled) {
            adapter.onItemClick(holder.item(), !holder.item().isChecked)
        }
    }
}
