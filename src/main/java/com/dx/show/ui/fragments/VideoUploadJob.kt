/*
 * Uploads one publish video in a session the caller supplies, sending the video path and its cover
 * path together in a single uploadVideo call with MOMENT_VIDEO usage, and returns the uploaded
 * media.
 */
package com.dx.show.ui.fragments

import app.model.PublishMediaItem
import com.dx.show.app.core.upload.UploadProgressTracker
import com.dx.show.app.core.upload.UploadProgressListener
import com.dx.show.app.core.util.MediaUploadManager
import com.dx.show.app.data.model.entities.MediaUploadSession
import com.dx.show.app.data.model.entities.UploadUsage
import com.dx.show.app.data.model.entities.UploadedMedia
import com.dx.show.app.viewmodel.SocialPostPublishUiState
import java.io.File

class VideoUploadJob(
    private val fragment: SocialPostPublishFragment,
    private val item: PublishMediaItem,
    private val state: SocialPostPublishUiState,
    private val tracker: UploadProgressTracker?,
    private val file: File,
    private val localPath: String,
    private val coverPath: String,
    private val session: MediaUploadSession
) {
    suspend operator fun invoke(): UploadedMedia {
        // localPath goes in as the original path and coverPath as the cover to upload. The
        // progress total is file.length(), with the DEFAULT listener when there is no tracker, and
        // item.uploadedCover is passed as the precomputed path.
        return MediaUploadManager.uploadVideo(
            context = fragment.requireContext(),
            localPath = item.path,
            originalLocalPath = localPath,
            content = state.content,
            coverLocalPath = coverPath,
            progressListener = tracker?.createStageListener(file.length())
                ?: UploadProgressListener.DEFAULT,
            logEmitter = fragment.publishFlow,
            session = session,
            uploadUsage = UploadUsage.MOMENT_VIDEO,
            precomputedUrlPath = item.uploadedCover
        )
    }
}
