/*
 * Saves the given uri and name to the album through the controller on the IO dispatcher, with
 * false as the last flag.
 */
package com.dx.show.app.core.util

import android.content.Context
import android.net.Uri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext

internal suspend fun importCoroutine(controller: ChatBackgroundController, context: Context, uri: Uri?, name: String?) {
    // NonCancellable lets the save finish even if the caller is cancelled.
    withContext(NonCancellable + Dispatchers.IO) {
        ChatBackgroundController.saveToAlbum(controller, context, uri, name, false)
    }
}
