/*
 * Collects the repository's emoji stream into the fragment's picker, suspending until the flow
 * completes or the coroutine is cancelled.
 */
package com.dx.show.ui.fragments

import com.dx.show.app.data.repository.TuiEmojiRepository

suspend fun ConversationMessageFragment.loadEmojiList() {
	TuiEmojiRepository.instance
		.observeEmojis()
		.collect(EmojiListCollector(this@loadEmojiList))
}
