/*
 * Reads video metadata for an item's path; VideoMetadataListJob applies it after VideoItemFilter,
 * so there it only sees videos.
 */
package com.dx.show.ui.fragments

import app.model.PublishMediaItem
import com.dx.show.app.core.util.PublishMediaMetadata
import com.dx.show.app.core.util.VideoMetadataReader

class MetadataMapper : (PublishMediaItem) -> PublishMediaMetadata {

    override operator fun invoke(it: PublishMediaItem): PublishMediaMetadata =
        VideoMetadataReader.readVideoMetadata(it.path)

}
