package com.dx.show.ui.widgets

import android.view.View
import androidx.fragment.app.Fragment

/**
 * Hands a child panel's view to the nearest parent fragment that is a PanelListener, so the
 * playback fits above the panel; detachPanel hands back null.
 */
class PlaybackPanelBinding(fragment: Fragment, panel: View) {
    private val listener: PanelListener? =
        generateSequence(fragment.parentFragment) { it.parentFragment }.filterIsInstance<PanelListener>().firstOrNull()

    init {
        listener?.onPanelChanged(panel)
    }

    fun detachPanel() {
        listener?.onPanelChanged(null)
    }
}
