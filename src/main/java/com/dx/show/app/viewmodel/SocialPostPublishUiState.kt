/*
 * Immutable UI state for composing a post, holding the text, attached media, uploaded URLs,
 * visibility, optional location, upload session and draft id. The flags and lists below are
 * recomputed from these fields on every read.
 */
package com.dx.show.app.viewmodel

import android.net.Uri
import com.dx.show.app.data.model.entities.MediaUploadSession
import app.model.MediaType
import app.model.PostVisibility
import app.model.PublishLocation
import app.model.PublishMediaItem

data class SocialPostPublishUiState(
    val content: String = "",
    val mediaItems: List<PublishMediaItem> = emptyList(),
    val uploadedMediaUrls: List<String> = emptyList(),
    val visibility: PostVisibility = PostVisibility.PUBLIC,
    val location: PublishLocation? = null,
    val uploadSession: MediaUploadSession? = null,
    val draftId: String = ""
) {
    // At most 9 media items can be attached to a post.
    val hasRoomForMoreMedia: Boolean
        get() = mediaItems.size < 9

    val hasVideo: Boolean
        get() = mediaItems.any { it.mediaType == MediaType.VIDEO }

    val mediaItemUrls: List<String>
        get() = mediaItems.map { it.path }

    /**
     * Skips items whose uriString is null or blank, parses the rest, and collapses duplicate URIs
     * into one set entry.
     */
    val mediaUris: Set<Uri>
        get() = mediaItems
            .mapNotNull { it.uriString?.takeIf(String::isNotBlank) }
            .map(Uri::parse)
            .toSet()
}
