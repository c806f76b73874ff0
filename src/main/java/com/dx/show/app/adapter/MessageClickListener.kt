/*
 * Calls the callback with the message bound at creation each time the view is clicked.
 */
package com.dx.show.app.adapter

import android.view.View
import app.model.ChatMessage

internal class MessageClickListener(
    private val callback: (ChatMessage) -> Unit,
    private val message: ChatMessage
) : View.OnClickListener {
    override fun onClick(view: View) {
        callback(message)
    }
}
