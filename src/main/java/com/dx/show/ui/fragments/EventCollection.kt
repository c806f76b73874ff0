package com.dx.show.ui.fragments

/**
 * Suspends while events emit, handling each one through EventCollector.
 */
suspend fun ConversationSettingsFragment.collectEvents() {
    viewModel.events.collect(EventCollector(this))
}
