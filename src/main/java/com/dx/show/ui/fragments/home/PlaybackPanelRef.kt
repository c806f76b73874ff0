/*
 * Adapts the fragment's setPlaybackPanel into a (View?) -> Unit callback, and a null panel is
 * forwarded unchanged.
 */
package com.dx.show.ui.fragments.home

import android.view.View

internal class PlaybackPanelRef(private val fragment: ShortDramaPlayerFragment) :
    Function1<View?, Unit> {
    fun forwardSetPlaybackPanel(panel: View?) {
        fragment.setPlaybackPanel(
            panel
        )
    }

    override fun invoke(view: View?) {
        forwardSetPlaybackPanel(view)
    }
}
