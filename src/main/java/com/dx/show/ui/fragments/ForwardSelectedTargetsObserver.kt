package com.dx.show.ui.fragments

import androidx.lifecycle.SavedStateHandle

/** Observes forward target selection results. */
class ForwardSelectedTargetsObserver(
  private val handle: SavedStateHandle,
  private val fragment: ConversationMessageFragment,
) {

  /** Collects the selected forward targets stored in the saved state. */
  suspend fun observe() {
    // The flow starts at null, so the collector receives null first and again whenever the key is
    // cleared.
    handle.getStateFlow<List<Conversation>?>("forward_selected_targets", null)
      .collect(ForwardTargetsCollector(handle, fragment))
  }
}
