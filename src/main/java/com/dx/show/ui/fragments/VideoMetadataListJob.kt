/*
 * Lists the video metadata of every video item in a state, in item order; the sequence filters and
 * reads lazily until toList runs.
 */
package com.dx.show.ui.fragments

import com.dx.show.app.viewmodel.SocialPostPublishUiState

class VideoMetadataListJob(
    private val state: SocialPostPublishUiState
) {

    suspend operator fun invoke() =
        state.mediaItems.asSequence()
            .filter(VideoItemFilter())
            .map(MetadataMapper())
            .toList()

}
