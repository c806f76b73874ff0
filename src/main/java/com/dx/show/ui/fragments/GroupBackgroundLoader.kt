/*
 * Loads a group chat background from the repository into the fragment's background image through
 * Glide. The last result is kept on the fragment so that an unchanged background is skipped. A
 * null result clears the image, other failures are only logged, and coroutine cancellation is
 * passed on.
 */
package com.dx.show.ui.fragments

import app.resources.AppResources
import app.logging.CrashLogger
import com.bumptech.glide.Glide
import com.bumptech.glide.signature.ObjectKey
import com.dx.show.app.core.util.LocalMediaPreview
import com.dx.show.app.data.repository.ChatBackgroundRepository
import java.util.concurrent.CancellationException

suspend fun ConversationMessageFragment.loadGroupBackground(
	repository: ChatBackgroundRepository,
	groupId: String,
	backgroundId: String?
) {
	try {
		val background = repository.getBackground(groupId, backgroundId)
		// Skip reloading when the background has not changed
		if (background == this.chatBackground) {
			return
		}
		// This is stored before the null check, so a cleared background is also remembered.
		this.chatBackground = background
		if (background == null) {
			// Clearing the Glide request cancels any pending load, so it cannot repaint the old
			// image afterwards.
			Glide.with(this).clear(this.binding.emojiImage)
			this.binding.emojiImage.setImageDrawable(null)
			return
		}
		Glide.with(this)
			.load(LocalMediaPreview.create(requireContext(), background.file.absolutePath))
			.signature(ObjectKey(background.signature))
			.centerCrop()
			.error(AppResources.errorBackground)
			.into(this.binding.emojiImage)
	} catch (exception: CancellationException) {
		// Rethrown so that cancellation is not swallowed by the general handler below.
		throw exception
	} catch (exception: Exception) {
		// Only the exception's class name is logged.
		CrashLogger.error("Loading group chat background failed: ${exception::class.java.simpleName}")
	}
}
