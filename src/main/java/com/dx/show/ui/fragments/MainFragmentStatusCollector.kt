/*
 * Stores each glass-enabled value in navState, then refreshes the glass effect.
 */
package com.dx.show.ui.fragments

import kotlinx.coroutines.flow.FlowCollector

class MainFragmentStatusCollector(private val fragment: MainFragment) :
    FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        fragment.navState = fragment.navState.copy(glassEnabled = value)
        fragment.refreshGlassEffect()
    }
}
