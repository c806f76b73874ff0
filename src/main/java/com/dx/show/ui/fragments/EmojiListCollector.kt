/*
 * Receives each emoji list emitted by a flow and passes it straight to the fragment's emoji picker
 * adapter.
 */
package com.dx.show.ui.fragments

import com.dx.show.app.core.util.TuiEmoji
import kotlinx.coroutines.flow.FlowCollector

class EmojiListCollector(
	private val fragment: ConversationMessageFragment
) : FlowCollector<List<TuiEmoji>> {
	override suspend fun emit(value: List<TuiEmoji>) {
		fragment.tuiEmojiPickerAdapter.setEmojis(value)
	}
}
