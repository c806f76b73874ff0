package app.playable

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.WebChromeClient

/**
 * The page's file input served by the system document picker: the picker intent for the page's
 * accepted types, and the picked documents read back from its result.
 */
internal object FileChooserHelper {
    /** Null when no app on the device can pick documents. */
    fun createOpenDocumentIntent(context: Context, params: WebChromeClient.FileChooserParams): Intent? {
        val types = params.acceptTypes.orEmpty()
            .flatMap { it.split(',') }
            .map { it.trim() }
            .filter { it.isNotEmpty() }
            .distinct()
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            type = types.singleOrNull() ?: "*/*"
            if (types.size > 1) putExtra(Intent.EXTRA_MIME_TYPES, types.toTypedArray())
            putExtra(Intent.EXTRA_ALLOW_MULTIPLE, params.mode == WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE)
        }
        return intent.takeIf { it.resolveActivity(context.packageManager) != null }
    }

    /** The picked documents, only the first unless [allowMultiple]; null when nothing was picked. */
    fun parseChooserResult(context: Context, resultCode: Int, data: Intent?, allowMultiple: Boolean): Array<Uri>? {
        if (resultCode != Activity.RESULT_OK || data == null) return null
        val clip = data.clipData
        val uris = if (clip != null && clip.itemCount > 0) {
            (0 until clip.itemCount).mapNotNull { clip.getItemAt(it).uri }
        } else {
            listOfNotNull(data.data)
        }
        val picked = if (allowMultiple) uris else uris.take(1)
        return picked.takeIf { it.isNotEmpty() }?.toTypedArray()
    }
}
