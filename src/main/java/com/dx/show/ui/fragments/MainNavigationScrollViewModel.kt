/*
 * Restores the GlassPanelState from the Bundle saved under "mainNavigationScroll". It also
 * registers a provider that writes the panel's visibility and distance back into that Bundle each
 * time state is saved.
 */
package com.dx.show.ui.fragments

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import app.ui.common.GlassPanelState

class MainNavigationScrollViewModel(savedStateHandle: SavedStateHandle) : ViewModel() {
    private val savedState = savedStateHandle.get<Bundle>("mainNavigationScroll")
    val glassState = GlassPanelState(
        initialGlassVisible = savedState?.getBoolean("glassVisible") ?: false,
        initialDistance = savedState?.getFloat("distance") ?: 0f,
    )

    init {
        savedStateHandle.setSavedStateProvider("mainNavigationScroll") {
            bundleOf(
                "glassVisible" to glassState.glassVisible,
                "distance" to glassState.distance,
            )
        }
    }
}
