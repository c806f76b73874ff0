/*
 * Collects the view model's event flow and hands each event to EventCollector.
 */
package com.dx.show.ui.fragments

suspend fun ConversationSettingsFragment.commonCollectEvent() {
    viewModel.events.collect(EventCollector(this))
}
