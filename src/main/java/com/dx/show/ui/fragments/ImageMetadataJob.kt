/*
 * Reads an image's metadata from its local path, logs an upload_media_checked entry, and returns
 * that same metadata to the caller.
 */
package com.dx.show.ui.fragments

import app.model.PublishMediaItem
import com.dx.show.app.core.util.PublishMediaMetadata
import com.dx.show.app.core.util.SocialPublishLogger
import com.dx.show.app.core.util.VideoMetadataReader

class ImageMetadataJob(
    private val item: PublishMediaItem,
    private val fragment: SocialPostPublishFragment,
    private val index: Int
) {
    suspend operator fun invoke(): PublishMediaMetadata {
        val metadata = VideoMetadataReader.readImageMetadata(item.path)
        // The entry records index, media type, pixel size and metadata bytes; buildFileInfo's
        // pairs are spread in as extra trailing arguments.
        fragment.publishFlow.logInfo(
            "upload_media_checked",
            "index" to index,
            "mediaType" to item.mediaType,
            "width" to metadata.width,
            "height" to metadata.height,
            "metadataBytes" to metadata.sizeBytes,
            *SocialPublishLogger.buildFileInfo(item.path)
        )
        return metadata
    }
}
