/*
 * A long click hands the pressed view and the notification's entity message to the optional
 * callback.
 */
package com.dx.show.app.adapter

import android.view.View
import app.model.ChatMessage
import app.model.InboxItem

internal class SelectionLongClickListener(
    private val callback: ((View, ChatMessage) -> Unit)?,
    private val notification: InboxItem.NotificationItem
) : View.OnLongClickListener {
    override fun onLongClick(view: View): Boolean {
        callback?.invoke(view, notification.entity)
        // The long click is reported as consumed even when no callback is set.
        return true
    }
}
