/*
 * Exposes PlaybackDescriptionDialog.showDescription as a function value taking the description
 * text.
 */
package com.dx.show.ui.fragments

import com.dx.show.ui.widgets.PlaybackDescriptionDialog

class MessageShowRef(private val receiver: PlaybackDescriptionDialog) : (String) -> Unit {
    fun dispatchShow(value: String) {
        receiver.showDescription(value)
    }

    override fun invoke(value: String) {
        dispatchShow(value)
    }
}
