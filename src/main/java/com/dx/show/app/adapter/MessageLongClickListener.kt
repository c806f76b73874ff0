/*
 * Long click sends the pressed view and its stored message to the optional callback.
 */
package com.dx.show.app.adapter

import android.view.View
import app.model.ChatMessage

internal class MessageLongClickListener(
    private val callback: ((View, ChatMessage) -> Unit)?,
    private val message: ChatMessage
) : View.OnLongClickListener {
    override fun onLongClick(view: View): Boolean {
        callback?.invoke(view, message)
        // True is returned even when the callback is null, so the long click always counts as
        // consumed.
        return true
    }
}
