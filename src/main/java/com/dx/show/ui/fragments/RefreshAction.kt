/*
 * A function object that forwards each call to the fragment's refresh.
 */
package com.dx.show.ui.fragments

class RefreshAction(
	private val fragment: ConversationMessageFragment
) : () -> Unit {
	override fun invoke() {
		fragment.refresh()
	}
}
