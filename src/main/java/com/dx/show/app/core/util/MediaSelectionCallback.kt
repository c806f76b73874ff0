/*
 * Routes picked media by the selector config: single select hands the first item to the
 * controller, and multi select uses the list callback when no multi callback is set.
 */
package com.dx.show.app.core.util

import android.net.Uri
import app.model.PickedMedia

/**
 * 媒体选择结果回调，用于分发单/多选结果。
 */
private class MediaSelectionCallback(private val config: ChatBackgroundController.MediaSelectorConfig, private val controller: ChatBackgroundController, private val selectedUris: List<Uri>, private val uris: List<Uri>) : (List<PickedMedia>) -> Unit {
    override fun invoke(media: List<PickedMedia>) {
        if (config.isSingleSelect()) {
            val first = media.firstOrNull()
            if (first != null) {
                ChatBackgroundController.handleSingleMedia(controller, first)
            }
        } else {
            if (ChatBackgroundController.getMultiCallback(controller) == null) {
                ChatBackgroundController.getMediaListCallback(controller).invoke(media)
                return
            }
            // The multi callback fires only when every selected URI produced media; 3 selected and
            // 2 imported calls nothing.
            if (media.size == selectedUris.size) {
                ChatBackgroundController.getMultiCallback(controller)!!.invoke(uris, media)
            }
        }
    }
}
