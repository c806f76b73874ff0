package com.dx.show.ui.fragments

import androidx.lifecycle.SavedStateHandle
import kotlinx.coroutines.flow.FlowCollector

/** Observes remark result values and applies the selected display name to the title. */
class RemarkNameCollector(
  private val handle: SavedStateHandle,
  private val fragment: ConversationMessageFragment,
) : FlowCollector<String?> {

  /** Handles a newly received value from the underlying flow. */
  override suspend fun emit(value: String?) {
    applyRemarkName(value)
  }

  /** Applies a valid remark display name and clears the one-shot result. */
  private fun applyRemarkName(displayName: String?) {
    if (displayName.isNullOrBlank()) return
    // Clearing the key makes the result one-shot; the null that follows is dropped by the blank
    // check.
    handle["result_friend_remark_display_name"] = null
    // Kept in the arguments so the new title survives recreation of the fragment.
    fragment.arguments?.putString("conversation_title", displayName)
    fragment.binding.titleView.text = displayName
    fragment.viewModel.updateTitle(displayName)
  }
}
