/*
 * Reads media metadata for the video at the UI state's videoPath, delegating the whole read to
 * VideoMetadataReader.
 */
package com.dx.show.ui.fragments

import com.dx.show.app.core.util.PublishMediaMetadata
import com.dx.show.app.core.util.VideoMetadataReader
import com.dx.show.app.viewmodel.ShortVideoPublishUiState

class LoadUploadDetailsLambda(
    private val state: ShortVideoPublishUiState
) {
    suspend operator fun invoke(): PublishMediaMetadata =
        VideoMetadataReader.readVideoMetadata(state.videoPath)
}
