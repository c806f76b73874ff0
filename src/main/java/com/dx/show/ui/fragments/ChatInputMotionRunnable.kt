package com.dx.show.ui.fragments

import android.view.View
import app.resources.ResourceIds
import com.dx.show.databinding.FragmentConversationMessageBinding

/** Sets the panel offsets of the chat input motion states and jumps to the current state. */
class ChatInputMotionRunnable(
  private val view: View,
  private val fragment: ConversationMessageFragment,
  private val binding: FragmentConversationMessageBinding,
) : Runnable {

  /** Applies the offsets only when the chat input motion target exists. */
  override fun run() {
    // Returns before touching motionTop when the chat input motion target is absent.
    if (fragment.findMotionTarget("chat_input_motion", binding) == null) return
    // The width is read when this runs, so it must run after layout; a zero width leaves both
    // panels at offset zero.
    val pageWidth: Float = fragment.binding.motionTop.width.toFloat()
    fragment.binding.motionTop.getConstraintSet(ResourceIds.startState).apply {
      setTranslationX(ResourceIds.currentPanelId, 0f)
      // In the start state the next panel sits one page to the right, so a width of 1080 puts it
      // at 1080.
      setTranslationX(ResourceIds.nextPanelId, pageWidth)
    }
    fragment.binding.motionTop.getConstraintSet(ResourceIds.endState).apply {
      // In the end state the current panel sits one page to the left (-1080 for a width of 1080)
      // and the next panel is in view.
      setTranslationX(ResourceIds.currentPanelId, -pageWidth)
      setTranslationX(ResourceIds.nextPanelId, 0f)
    }
    // Jumps without animation so the panels match the current expansion state.
    fragment.binding.motionTop.jumpToState(if (fragment.isInputExpanded()) ResourceIds.endState else ResourceIds.startState)
  }
}
