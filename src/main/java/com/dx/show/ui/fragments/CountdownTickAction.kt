package com.dx.show.ui.fragments

import app.resources.ResourceIds2
import com.dx.show.databinding.DialogChatBurnViewerBinding

/** Shows the countdown layout with the remaining seconds in the viewer UI. */
class CountdownTickAction(
  private val binding: DialogChatBurnViewerBinding,
  private val fragment: ConversationMessageFragment,
) : (Int) -> Unit {
  override fun invoke(seconds: Int) {
    // Visibility is set on every tick, so the layout appears with the first tick.
    binding.contentLayout.visibility = android.view.View.VISIBLE
    binding.secondText.text = fragment.getString(ResourceIds2.burnCountdownSeconds, seconds)
  }
}
