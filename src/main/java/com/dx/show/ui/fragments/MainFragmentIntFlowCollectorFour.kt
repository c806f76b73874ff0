/*
 * Streams the shared glass selection blur strength setting into navState through the matching int
 * collector, for as long as the collecting coroutine runs.
 */
package com.dx.show.ui.fragments

import com.dx.show.app.data.repository.LiquidGlassSettingsState
import kotlinx.coroutines.CoroutineScope

class MainFragmentIntFlowCollectorFour(
    private val fragment: MainFragment
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(p1: CoroutineScope) {
        LiquidGlassSettingsState.glassSelectionBlurStrength
            .collect(MainFragmentIntCollectorFour(fragment))
    }
}
