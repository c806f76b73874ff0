/*
 * Collects the app-wide showFlagFlow for as long as its coroutine lives, passing each flag to
 * ToggleStateCollector.
 */
package com.dx.show.ui.fragments

import com.dx.show.app.core.util.AppParamConfigManager

class ToggleCollectJob(
    private val fragment: SocialPostPublishFragment
) {
    suspend operator fun invoke() {
        AppParamConfigManager.showFlagFlow.collect(ToggleStateCollector(fragment))
    }
}
