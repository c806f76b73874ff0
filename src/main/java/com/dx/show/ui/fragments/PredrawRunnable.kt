/*
 * Runs the supplied action only when bindingIfActive returns a non-null result for the given
 * binding under the chat_predraw tag.
 */
package com.dx.show.ui.fragments

import android.view.View
import com.dx.show.databinding.FragmentConversationMessageBinding

class PredrawRunnable(
	private val view: View,
	private val fragment: ConversationMessageFragment,
	private val binding: FragmentConversationMessageBinding,
	private val action: () -> Unit
) : Runnable {
	override fun run() {
		if (fragment.bindingIfActive("chat_predraw", binding) != null) {
			action()
		}
	}
}
