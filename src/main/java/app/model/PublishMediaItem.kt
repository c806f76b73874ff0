/*
 * Describes one media item to publish, serialized with Gson, with an optional content URI and
 * optional uploaded media and cover.
 */
package app.model

import com.dx.show.app.data.model.entities.UploadedMedia
import com.google.gson.annotations.SerializedName

data class PublishMediaItem(
    @SerializedName("path") val path: String,
    @SerializedName("uriString") val uriString: String? = null,
    @SerializedName("mediaType") val mediaType: MediaType = MediaType.IMAGE,
    @SerializedName("uploadedMedia") val uploadedMedia: UploadedMedia? = null,
    @SerializedName("uploadedCover") val uploadedCover: UploadedMedia? = null
) {
    /**
     * Returns uriString when it is non-blank; a null, empty or whitespace-only uriString falls
     * back to path.
     */
    fun resolvePath(): String {
        return uriString?.takeIf { it.isNotBlank() } ?: path
    }
}
