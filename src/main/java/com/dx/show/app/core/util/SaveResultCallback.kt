/*
 * Keeps the context, uri and name for one save and, when invoked, passes its boolean as the last
 * flag of the controller's album save.
 */
package com.dx.show.app.core.util

import android.content.Context
import android.net.Uri

private class SaveResultCallback(private val controller: ChatBackgroundController, private val context: Context, private val uri: Uri?, private val name: String?) : (Boolean) -> Unit {
    fun onSaved(saved: Boolean) {
        ChatBackgroundController.saveToAlbum(controller, context, uri, name, saved)
    }

    override fun invoke(p1: Boolean) {
        onSaved(p1)
    }
}
