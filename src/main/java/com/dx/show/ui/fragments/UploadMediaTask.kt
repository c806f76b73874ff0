/*
 * Uploads the state's video through MediaUploadManager and returns the resulting UploadedMedia.
 * The call passes the fragment's resolved title, the state's content as the description and the
 * fragment's cacheHandle for diagnostics. Progress goes to a stage listener that the tracker
 * builds.
 */
package com.dx.show.ui.fragments

import com.dx.show.app.core.upload.UploadProgressTracker
import com.dx.show.app.core.util.MediaUploadManager
import com.dx.show.app.data.model.entities.MediaUploadSession
import com.dx.show.app.data.model.entities.UploadedMedia
import com.dx.show.app.viewmodel.ShortVideoPublishUiState
import java.io.File

class UploadMediaTask(
    private val fragment: ShortVideoPublishFragment,
    private val state: ShortVideoPublishUiState,
    private val tracker: UploadProgressTracker,
    private val file: File,
    private val category: String,
    private val session: MediaUploadSession
) {
    /**
     * file.length() is read once when the listener is built, and java.io.File reports 0 for a
     * missing file, so in that case the tracker gets a zero total.
     */
    suspend operator fun invoke(): UploadedMedia =
        MediaUploadManager.uploadVideo(
            fragment.requireContext(),
            filePath = state.videoPath,
            title = fragment.resolveTitleFor(state),
            description = state.content,
            coverUrl = category,
            onProgress = tracker.createStageListener(file.length()),
            diagnostics = fragment.cacheHandle,
            uploadSession = session
        )
}
