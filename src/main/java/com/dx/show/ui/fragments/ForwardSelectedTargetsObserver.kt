package com.dx.show.ui.fragments

import androidx.lifecycle.SavedStateHandle
import com.dx.show.app.model.MessageForwardTarget

/** Observes forward target selection results. */
class ForwardSelectedTargetsObserver(
  private val handle: SavedStateHandle,
  private val fragment: ConversationMessageFragment,
) {

  /** Collects the selected forward targets stored in the saved state. */
  suspend fun observe() {
    // The flow starts at null, so the collector receives null first and again whenever the key is
    // cleared.
    handle.getStateFlow<ArrayList<MessageForwardTarget>?>("forward_selected_targets", null)
      .collect(ForwardTargetsCollector(handle, fragment))
  }
}
