/*
 * Writes each emitted value into navState's glass selection blur strength percent by replacing
 * navState with a copy.
 */
package com.dx.show.ui.fragments

import kotlinx.coroutines.flow.FlowCollector

class MainFragmentIntCollectorFour(private val fragment: MainFragment) :
    FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        fragment.navState =
            fragment.navState.copy(
                glassSelectionBlurStrengthPercent = value
            )
    }
}
