/*
 * Imports each URI in order through MediaImporter and appends the non-null results to the caller's
 * list, which the caller later delivers or deletes. With a camera output path, exactly one result
 * and Android 10 or later, the camera file is also copied to the album.
 */
package com.dx.show.app.core.util

import android.content.Context
import android.net.Uri
import android.os.Build
import app.logging.CrashLogger
import app.model.PickedMedia
import java.io.File

internal suspend fun collectImportedMedia(uris: List<Uri>, cameraOutputPath: String?, reusableResults: MutableList<PickedMedia>, controller: ChatBackgroundController, activity: Context, type: ChatBackgroundController.MediaType, displayName: String?) {
    // 逐个导入
    for (u in uris) {
        val imported = MediaImporter.importMedia(activity, u, type, ChatBackgroundController.getPublishFlow(controller), displayName)
        // A null import is skipped, so the list can end up shorter than uris.
        if (imported != null) reusableResults.add(imported)
    }
    if (cameraOutputPath != null && reusableResults.size == 1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        try {
            val saved = ChatBackgroundController.copyToAlbum(controller, activity, File(cameraOutputPath))
            if (saved != null) {
                // The result is replaced with a copy carrying the album uri; a failed copy is only
                // logged and the imported item stays.
                reusableResults[0] = reusableResults[0].copy(uri = saved)
            }
        } catch (t: Exception) {
            CrashLogger.error("MediaPicker", "Save camera output to album failed", t)
        }
    }
}
