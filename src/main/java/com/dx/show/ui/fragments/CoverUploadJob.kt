/*
 * Uploads the cover image of a video item as an image with the VIDEO_COVER business type, inside
 * an upload session the caller supplies. All inputs are fixed at construction, so one instance
 * describes one upload, and invoke returns the uploaded media once the suspend call finishes.
 */
package com.dx.show.ui.fragments

import app.model.PublishMediaItem
import com.dx.show.app.core.upload.UploadProgressTracker
import com.dx.show.app.core.upload.UploadProgressListener
import com.dx.show.app.core.util.MediaUploadManager
import com.dx.show.app.data.model.entities.ImageUploadBizType
import com.dx.show.app.data.model.entities.MediaUploadSession
import com.dx.show.app.data.model.entities.UploadedMedia
import com.dx.show.app.viewmodel.SocialPostPublishUiState
import java.io.File

class CoverUploadJob(
    private val fragment: SocialPostPublishFragment,
    private val state: SocialPostPublishUiState,
    private val tracker: UploadProgressTracker?,
    private val file: File,
    private val item: PublishMediaItem,
    private val coverPath: String,
    private val localPath: String,
    private val session: MediaUploadSession
) {
    suspend operator fun invoke(): UploadedMedia {
        // The progress total is the length of file, not of the cover path; with a null tracker the
        // DEFAULT listener receives progress, and item.uploadedCover is passed as the precomputed
        // path.
        return MediaUploadManager.uploadImage(
            context = fragment.requireContext(),
            localPath = coverPath,
            originalLocalPath = localPath,
            content = state.content,
            progressListener = tracker?.createStageListener(file.length())
                ?: UploadProgressListener.DEFAULT,
            logEmitter = fragment.publishFlow,
            bizType = ImageUploadBizType.VIDEO_COVER,
            session = session,
            precomputedUrlPath = item.uploadedCover
        )
    }
}
