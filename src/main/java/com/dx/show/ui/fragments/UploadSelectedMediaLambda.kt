/*
 * Clears pending MediaUploadManager upload tasks for both media of a short-video publish within
 * one upload session: the video at the state's videoPath and the given file.
 */
package com.dx.show.ui.fragments

import com.dx.show.app.core.util.MediaUploadManager
import com.dx.show.app.data.model.entities.MediaUploadSession
import com.dx.show.app.data.model.entities.UploadUsage
import com.dx.show.app.viewmodel.ShortVideoPublishUiState
import java.io.File

class UploadSelectedMediaLambda(
    private val fragment: ShortVideoPublishFragment,
    private val state: ShortVideoPublishUiState,
    private val session: MediaUploadSession,
    private val file: File
) {
    suspend operator fun invoke() {
        // Each clear is keyed by path, session and usage, so this SHORT_VIDEO entry and the IMAGE
        // entry below are removed separately.
        MediaUploadManager.clearUploadTask(
            fragment.requireContext(),
            path = state.videoPath,
            session = session,
            usage = UploadUsage.SHORT_VIDEO
        )
        MediaUploadManager.clearUploadTask(
            fragment.requireContext(),
            path = file.path,
            session = session,
            usage = UploadUsage.IMAGE
        )
    }
}
