/*
 * Applies glass-visibility changes from the feature flag to navState.
 */
package com.dx.show.ui.fragments

import kotlinx.coroutines.flow.FlowCollector

class MainFragmentVisibilityCollector(private val fragment: MainFragment) :
    FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        // A value equal to the current visibility is ignored, so playback is not reset and the
        // loader is not called again.
        if (fragment.isGlassVisible != value) {
            // Any change of visibility also sets isPlaying to false.
            fragment.navState =
                fragment.navState.copy(
                    glassVisible = value,
                    isPlaying = false
                )
            // The effect is loaded only when the glass becomes visible; hiding it does not unload
            // anything here.
            if (value) {
                fragment.glassEffectLoader.ensureLoaded()
            }
        }
    }
}
