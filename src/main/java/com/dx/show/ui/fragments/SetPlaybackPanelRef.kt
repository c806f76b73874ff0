/*
 * Passes a possibly null panel view to FeedDetailFragment.onPanelChanged as a function value.
 */
package com.dx.show.ui.fragments

import android.view.View

class SetPlaybackPanelRef(private val receiver: FeedDetailFragment) : (View?) -> Unit {
    fun dispatchPlaybackPanel(view: View?) {
        receiver.onPanelChanged(view)
    }

    override fun invoke(view: View?) {
        dispatchPlaybackPanel(view)
    }
}
