/*
 * Updates the repository's recent emoji ordering for the given emoji, which is identified only by
 * its key.
 */
package com.dx.show.ui.fragments

import com.dx.show.app.core.util.TuiEmoji
import com.dx.show.app.data.repository.TuiEmojiRepository

suspend fun ConversationMessageFragment.updateRecentEmojiOrder(emoji: TuiEmoji) {
	TuiEmojiRepository.instance.updateRecentOrder(emoji.key)
}
