package com.dx.show.ui.fragments

import android.app.Dialog
import android.view.View
import app.model.ChatMessage
import app.model.ForwardMode
import app.model.MessageForwardRequest
import app.resources.ResourceIds2

/** Builds a merged forward request from the selected messages on confirmation. */
class ForwardConfirmClickListener(
  private val dialog: Dialog,
  private val fragment: ConversationMessageFragment,
  private val messages: List<ChatMessage>,
) : View.OnClickListener {

  /** Dismisses the dialog and sends a merged forward request with a title and up to four summary lines. */
  override fun onClick(view: View?) {
    // Dismissed before the request is built, so the dialog closes even if building or sending
    // throws.
    dialog.dismiss()
    val title: String = fragment.getString(ResourceIds2.forwardMergedTitle, fragment.conversationTitleOf())
    // Only the first four messages get summary lines; seven selected messages give four lines, but
    // all seven are forwarded.
    val summary: List<String> = messages.take(4).map { message ->
      fragment.getString(ResourceIds2.forwardSummaryLine, fragment.senderNameOf(message), fragment.displayNameOf(message))
    }
    fragment.sendForwardRequest(
      MessageForwardRequest(
        mode = ForwardMode.MERGED,
        messages = messages,
        title = title,
        abstractList = summary,
      ),
    )
  }
}
