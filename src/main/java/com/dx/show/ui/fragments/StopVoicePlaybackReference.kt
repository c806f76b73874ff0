/*
 * A function object that stops the fragment's voice playback when invoked.
 */
package com.dx.show.ui.fragments

class StopVoicePlaybackReference(
	private val fragment: ConversationMessageFragment
) : () -> Unit {
	override fun invoke() {
		fragment.stopVoicePlayback()
	}
}
