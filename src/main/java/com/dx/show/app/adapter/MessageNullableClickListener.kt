/*
 * Click listener whose callback may be null; with no callback a click does nothing.
 */
package com.dx.show.app.adapter

import android.view.View
import app.model.ChatMessage

internal class MessageNullableClickListener(
    private val callback: ((ChatMessage) -> Unit)?,
    private val message: ChatMessage
) : View.OnClickListener {
    override fun onClick(view: View) {
        callback?.invoke(message)
    }
}
