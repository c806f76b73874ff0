/*
 * Predicate that keeps only publish items whose media type is VIDEO.
 */
package com.dx.show.ui.fragments

import app.model.MediaType
import app.model.PublishMediaItem

class VideoItemFilter : (PublishMediaItem) -> Boolean {

    override operator fun invoke(it: PublishMediaItem): Boolean = it.mediaType == MediaType.VIDEO

}
