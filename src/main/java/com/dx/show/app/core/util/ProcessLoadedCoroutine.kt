/*
 * Saves a pending export's uri and name to the album with false as the last flag; a null pending
 * skips this and returns null.
 */
package com.dx.show.app.core.util

import android.content.Context

internal suspend fun processLoadedCoroutine(controller: ChatBackgroundController, context: Context, pending: ChatBackgroundController.PendingMedia?): Unit? {
    return pending?.let {
        ChatBackgroundController.saveToAlbum(controller, context, it.uri(), it.name(), false)
    }
}
