/*
 * Handles a click on a video message: it uses a local file path if one resolves, otherwise asks
 * MediaPathResolver to fetch the remote URL through the SDK element, and shows a "video
 * unavailable" toast when neither is possible. A fetched URL comes back through VideoUrlCallback
 * and UrlResultRunnable, which check the view tag before calling the callback.
 */
package com.dx.show.app.adapter

import android.view.View
import com.dx.show.app.core.util.MediaPathResolver
import com.dx.show.app.data.model.ToastType
import com.tencent.imsdk.v2.V2TIMVideoElem
import app.model.MessageContent
import app.resources.StringIds
import app.toast.ToastHelper

internal class VideoClickListener(
    private val message: MessageContent,
    private val callback: ((String) -> Unit)?,
    private val elem: V2TIMVideoElem?,
    private val view: View,
    private val tag: Any?
) : View.OnClickListener {
    override fun onClick(view: View) {
        // Prefer a local copy of the video; otherwise ask the SDK for its remote URL
        val localPath = MediaPathResolver.resolveLocalPath((message as MessageContent.Video).videoPath)
        when {
            localPath != null -> {
                callback?.invoke(localPath)
            }

            elem != null -> {
                // The stored view, not the clicked one, is given to the callback chain, so the
                // later tag check runs against the view whose tag was captured.
                MediaPathResolver.resolveMedia(
                    null,
                    VideoUrlFetcher(elem),
                    VideoUrlCallback(this.view, callback, tag)
                )
            }

            else -> {
                // Reached only when no local copy exists and no SDK element was given.
                ToastHelper.showToast(this.view.context.getString(StringIds.videoUnavailable), ToastType.Confirmation)
            }
        }
    }
}
