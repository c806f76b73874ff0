/*
 * Asks the controller to prepare a pending album export for the context and returns it, possibly
 * null.
 */
package com.dx.show.app.core.util

import android.content.Context

internal suspend fun loadMediaCoroutine(controller: ChatBackgroundController, context: Context): ChatBackgroundController.PendingMedia? {
    return ChatBackgroundController.prepareAlbumExport(controller, context)
}
