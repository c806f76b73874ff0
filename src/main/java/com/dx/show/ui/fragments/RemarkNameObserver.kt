package com.dx.show.ui.fragments

import androidx.lifecycle.SavedStateHandle

/** Observes the one-shot remark name update result. */
class RemarkNameObserver(
  private val handle: SavedStateHandle,
  private val fragment: ConversationMessageFragment,
) {

  /** Collects remark display-name results for the active conversation. */
  suspend fun observe() {
    // The initial null means nothing is applied until a name is written.
    handle.getStateFlow<String?>("result_friend_remark_display_name", null)
      .collect(RemarkNameCollector(handle, fragment))
  }
}
