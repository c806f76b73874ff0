/*
 * Delivers a looked-up video URL on the view's thread, either to the callback or as a "video
 * unavailable" toast when the URL is null.
 */
package com.dx.show.app.adapter

import android.view.View
import com.dx.show.app.data.model.ToastType
import app.resources.StringIds
import app.toast.ToastHelper

internal class UrlResultRunnable(
    private val url: String?,
    private val callback: ((String) -> Unit)?,
    private val view: View,
    private val tag: Any?
) : Runnable {
    override fun run() {
        // The view may have been rebound to another item while the URL was loading
        val isAttached = tag != null && ConversationMessageAdapter.MessageViewHolder.isCoverRequestCurrent(view, tag)
        // A null tag or a rebound view drops the result silently, with no toast and no callback.
        if (isAttached) {
            if (url == null) {
                ToastHelper.showToast(view.context.getString(StringIds.videoUnavailable), ToastType.Confirmation)
            } else {
                callback?.invoke(url)
            }
        }
    }
}
