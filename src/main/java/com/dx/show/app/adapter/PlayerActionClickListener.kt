/*
 * Routes any click to the adapter's back action and ignores which view was clicked.
 */
package com.dx.show.app.adapter

import android.view.View

internal class PlayerActionClickListener(
    private val adapter: ShortDramaPlayerAdapter
) : (View) -> Unit {

    override fun invoke(p1: View) {
        adapter.onBackClick()
    }
}
