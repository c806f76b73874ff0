/*
 * A suspending callable that sends attachment content through the view model and returns the view
 * model's Boolean result unchanged.
 */
package com.dx.show.ui.fragments

import app.model.MessageContent as ConversationMessageContent
import com.dx.show.app.viewmodel.ConversationMessageViewModel

class SendAttachmentFunction(
	private val viewModel: ConversationMessageViewModel
) {
	suspend operator fun invoke(content: ConversationMessageContent): Boolean {
		return viewModel.sendAttachmentMessage(content)
	}
}
