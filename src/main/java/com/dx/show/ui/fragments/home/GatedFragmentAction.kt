/*
 * A zero-argument callback that starts fragment playback unless skipStart was set, in which case
 * it does nothing.
 */
package com.dx.show.ui.fragments.home

internal class GatedFragmentAction(
    private val skipStart: Boolean,
    private val fragment: ShortDramaPlayerFragment
) : Function0<Unit> {
    override fun invoke() {
        if (!skipStart) {
            ShortDramaPlayerFragment.startPlaybackFromFragment(fragment)
        }
    }
}
