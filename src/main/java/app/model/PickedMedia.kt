/*
 * Describes a picked media file and classifies it as image or video by MIME type prefix.
 */
package app.model

import android.net.Uri
import java.io.File

data class PickedMedia(
    val uri: Uri,
    val path: String,
    val name: String,
    val mimeType: String,
    val size: Long
) {
    /**
     * Builds the Uri from path rather than returning uri.
     */
    fun toFileUri(): Uri = Uri.fromFile(File(path))

    fun isImage(): Boolean = mimeType.startsWith("image/")

    fun isVideo(): Boolean = mimeType.startsWith("video/")
}
