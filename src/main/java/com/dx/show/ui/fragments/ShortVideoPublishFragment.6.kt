package com.dx.show.ui.fragments

import android.graphics.Bitmap
import android.os.Bundle
import android.os.SystemClock
import androidx.lifecycle.lifecycleScope
import com.dx.show.R
import com.dx.show.app.core.base.BaseFragment
import com.dx.show.app.core.upload.UploadProgressTracker
import com.dx.show.app.core.util.MediaUploadManager
import com.dx.show.app.core.util.PublishAnalytics
import com.dx.show.app.core.util.PublishDraftStore
import com.dx.show.app.core.util.VideoDurationPolicy
import com.dx.show.app.core.util.readVideoMediaInfo
import com.dx.show.app.core.util.toDraft
import com.dx.show.app.core.util.toPublishState
import com.dx.show.app.data.model.ToastType
import com.dx.show.app.data.model.entities.UploadUsage
import com.dx.show.app.data.model.entities.UserVideoVO
import com.dx.show.app.data.repository.PublishedVideoCache
import com.dx.show.app.data.repository.ShortVideoRepository
import com.dx.show.app.viewmodel.ShortVideoPublishState
import com.dx.show.app.viewmodel.ShortVideoPublishViewModel
import com.dx.show.databinding.FragmentShortVideoPublishBinding
import com.dx.show.ui.widgets.TuiEmojiInputPanelController
import composer.PublishDraft
import java.io.File
import java.util.UUID
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import loading.hideLoading
import loading.showLoading
import navigation.PublishDraftArgs
import app.toast.showToast as showMessage
import app.toast.showToast

class ShortVideoPublishFragment : BaseFragment<ShortVideoPublishViewModel, FragmentShortVideoPublishBinding>() {

    companion object {
        fun createArguments(
            videoPath: String,
            coverPath: String = "",
            parentFlowId: String? = null
        ): Bundle = Bundle().apply {
            // Every call gets a fresh draft id, so two screens opened for the same video do not
            // share one.
            putString("publication_draft_id", UUID.randomUUID().toString())
            putString("video_path", videoPath)
            putString("cover_path", coverPath)
            // The key is left out entirely when there is no parent flow, rather than stored as
            // null.
            parentFlowId?.let { putString("parent_publish_flow_id", it) }
        }

        fun createArgumentsFromDraft(draft: PublishDraft, accountKey: String): Bundle =
            PublishDraftArgs.attach(createArguments(draft.videoPath, draft.coverPath), draft, accountKey)
    }

    private var coverBitmap: Bitmap? = null
    private var backgroundJob: Job? = null
    private var emojiPanelController: TuiEmojiInputPanelController? = null
    private var counter: Int = 0
    private val analytics: PublishAnalytics.Tracker = createAnalyticsTracker()

    fun publish(state: ShortVideoPublishState) {
        viewLifecycleOwner.lifecycleScope.launch {
            // The flag is read and set on the main thread inside the coroutine, so a second tap
            // starts a coroutine that returns at once; the finally block clears it on every exit
            // path.
            if (isPublishing) return@launch
            isPublishing = true
            val startedAt = SystemClock.elapsedRealtime()
            // Reported with the failure and cancellation events
            var stage = "validation"
            var createdVideo: UserVideoVO? = null
            try {
                showLoading(getString(R.string.publish_preparing), progress = 0)
                val store: PublishDraftStore = checkNotNull(draftStore)
                val savedDraft = store.save(state.toDraft())
                // A draft that already carries a published video id means an earlier run reached
                // the server, so nothing is uploaded or published again.
                if (savedDraft.publishedVideoId.isNotBlank()) {
                    hideLoading()
                    navigateBack()
                    return@launch
                }
                // The state is rebuilt from the saved draft, so an earlier run's uploaded cover,
                // uploaded video and upload session are reused on a retry.
                val restoredState = savedDraft.toPublishState()
                viewModel.restoreState(restoredState)
                analytics.track(
                    "publish_started",
                    "visibility" to restoredState.visibility,
                    "hasLocation" to (restoredState.location != null),
                    "hasCover" to restoredState.coverPath.isNotBlank(),
                    *PublishAnalytics.fileProperties(restoredState.videoPath)
                )
                val mediaInfo = withContext(Dispatchers.IO) {
                    readVideoMediaInfo(restoredState.videoPath)
                }
                analytics.track(
                    "media_checked",
                    "width" to mediaInfo.width,
                    "height" to mediaInfo.height,
                    "durationMs" to mediaInfo.durationMs,
                    "rotationDegrees" to mediaInfo.rotationDegrees,
                    "colorTransfer" to mediaInfo.colorTransfer,
                    "metadataBytes" to mediaInfo.metadataBytes
                )
                if (VideoDurationPolicy.exceedsLimit(mediaInfo.durationMs?.toLong())) {
                    analytics.track(
                        "publish_blocked",
                        "reason" to "video_duration",
                        "durationMs" to mediaInfo.durationMs,
                        "maxDurationMs" to 300000L,
                        "costMs" to SystemClock.elapsedRealtime() - startedAt
                    )
                    // Leaves the draft saved; nothing past validation has run yet.
                    showToast(getString(R.string.publish_video_too_long), ToastType.Confirmation)
                    hideLoading()
                    return@launch
                }
                analytics.track(
                    "validation_completed",
                    "durationMs" to SystemClock.elapsedRealtime() - startedAt
                )
                val videoFile = File(restoredState.videoPath)
                showLoading(getString(R.string.publish_preparing), progress = 0)

                // Each stage value is what the failure or cancellation event reports, so it must
                // be set before the step it names.
                stage = "upload_provider"
                val uploadSession = MediaUploadManager.obtainSession(restoredState.uploadSession)
                viewModel.setUploadSession(uploadSession)
                // Persisting the session before any upload lets a retry after a failure resume in
                // the same session.
                store.save(viewModel.uiState.value.toDraft())

                stage = "cover_prepare"
                // The message becomes the exception message, which failed() shows as the toast
                // text.
                val coverFile = checkNotNull(prepareCoverFile(restoredState)) {
                    getString(R.string.publish_cover_prepare_failed)
                }
                viewModel.setCoverPath(coverFile.absolutePath)
                updateCoverPreview()
                // Only existing files count, so a missing video file adds 0 bytes to the progress
                // total.
                val totalBytes = listOf(coverFile, videoFile).filter { it.isFile }.sumOf { it.length() }
                val viewScope = viewLifecycleOwner.lifecycleScope
                // The tracker may report from the IO upload thread; relaunching on the view scope
                // keeps showLoading on the main thread.
                val progressTracker = UploadProgressTracker(totalBytes) { progress ->
                    viewScope.launch {
                        showLoading(getString(R.string.publish_preparing), progress = progress)
                    }
                }
                progressTracker.start()

                stage = "cover_upload"
                val coverUploadStartedAt = SystemClock.elapsedRealtime()
                analytics.track(
                    "cover_upload_started",
                    *PublishAnalytics.fileProperties(coverFile.absolutePath)
                )
                // A cover stored by an earlier run is reused instead of uploaded again.
                val coverMedia = restoredState.uploadedCover ?: uploadCover(
                    restoredState,
                    coverFile,
                    progressTracker.listenerFor(coverFile.length()),
                    uploadSession
                )
                MediaUploadManager.recordUsage(coverMedia, uploadSession, UploadUsage.IMAGE)
                viewModel.setUploadedCover(coverMedia)
                store.save(viewModel.uiState.value.toDraft())
                val coverUrl = coverMedia.mediaUrl
                if (coverUrl.isBlank()) {
                    error(getString(R.string.publish_cover_upload_failed))
                }
                progressTracker.complete(coverFile.length())
                analytics.track(
                    "cover_upload_completed",
                    "urlPresent" to true,
                    "durationMs" to SystemClock.elapsedRealtime() - coverUploadStartedAt
                )

                stage = "video_upload"
                val videoUploadStartedAt = SystemClock.elapsedRealtime()
                analytics.track(
                    "video_upload_started",
                    "bytes" to videoFile.takeIf { it.isFile }?.length()
                )
                // As with the cover, a video stored in the draft skips the upload; otherwise the
                // upload runs off the main thread.
                val videoMedia = restoredState.uploadedVideo ?: withContext(Dispatchers.IO) {
                    uploadVideo(restoredState, progressTracker, videoFile, coverUrl, uploadSession)
                }
                MediaUploadManager.recordUsage(videoMedia, uploadSession, UploadUsage.SHORT_VIDEO)
                viewModel.setUploadedVideo(videoMedia)
                store.save(viewModel.uiState.value.toDraft())
                progressTracker.complete(videoFile.length())
                if (videoMedia.mediaId.isBlank()) {
                    error(getString(R.string.publish_failed))
                }
                analytics.track(
                    "video_upload_completed",
                    "urlPresent" to true,
                    "durationMs" to SystemClock.elapsedRealtime() - videoUploadStartedAt
                )
                viewModel.setVideoMediaId(videoMedia.mediaId)
                val location = restoredState.location

                stage = "server_publish"
                val serverPublishStartedAt = SystemClock.elapsedRealtime()
                analytics.track("server_publish_started")
                // The session is finished before the publish call, so a failure in that call does
                // not reopen it.
                MediaUploadManager.finishSession(uploadSession)
                val video = ShortVideoRepository.publishShortVideo(
                    description = restoredState.description,
                    videoMediaId = videoMedia.mediaId,
                    coverUrl = coverUrl,
                    coverFileId = coverMedia.tencentFileId,
                    durationMs = mediaInfo.durationMs,
                    width = mediaInfo.width,
                    height = mediaInfo.height,
                    metadataBytes = mediaInfo.metadataBytes,
                    latitude = location?.latitude,
                    longitude = location?.longitude,
                    address = location?.address ?: "",
                    visibility = restoredState.visibility.code,
                    topicId = restoredState.topicId
                )
                // A null id turns into an exception that carries the localized failure text.
                check(video.id != null) { getString(R.string.publish_failed) }
                // Set before anything else can throw, so failed() reports success for any later
                // error, because the video already exists.
                createdVideo = video
                // Marking the draft published makes a later run of publish() take the early-return
                // branch instead of creating a second video.
                store.markPublished(video.id.toString())
                hideLoading()
                analytics.track(
                    "server_publish_completed",
                    "durationMs" to SystemClock.elapsedRealtime() - serverPublishStartedAt
                )
                val localSyncStartedAt = SystemClock.elapsedRealtime()
                PublishedVideoCache.invalidate(restoredState.visibility.code)
                analytics.track(
                    "local_sync_completed",
                    "durationMs" to SystemClock.elapsedRealtime() - localSyncStartedAt
                )
                analytics.track(
                    "publish_completed",
                    "durationMs" to SystemClock.elapsedRealtime() - startedAt
                )
                val context = requireContext()

                // Errors from here on are reported as local_sync, but the user still sees success
                // because createdVideo is set.
                stage = "local_sync"
                analytics.flush(context, "publish_completed", 0L)
                withContext(Dispatchers.IO) {
                    syncPublishedVideo(restoredState, uploadSession, coverFile)
                }
                // The draft is removed only after the sync, so a failed sync leaves the published
                // draft behind for the early-return branch.
                store.delete()
                hideLoading()
                showMessage(getString(R.string.publish_success))
                navigateBack()
            } catch (e: CancellationException) {
                cancelled(stage, startedAt)
                throw e
            } catch (e: Exception) {
                failed(e, stage, startedAt, createdVideo)
            } finally {
                isPublishing = false
            }
        }
    }

    private fun cancelled(stage: String, startedAt: Long) {
        analytics.track(
            "publish_cancelled",
            "stage" to stage,
            "durationMs" to SystemClock.elapsedRealtime() - startedAt
        )
        // The fragment may already be detached, in which case the event is tracked but not
        // flushed.
        context?.let { context ->
            analytics.flush(context, "publish_cancelled", 0L)
        }
        hideLoading()
    }

    private fun failed(
        throwable: Exception,
        stage: String,
        startedAt: Long,
        createdVideo: UserVideoVO?
    ) {
        analytics.trackError(
            "publish_failed",
            throwable,
            "stage" to stage,
            "durationMs" to SystemClock.elapsedRealtime() - startedAt
        )
        context?.let { context ->
            analytics.flush(context, "publish_failed", 0L)
        }
        hideLoading()
        // The video already exists on the server, so the publish counts as done
        if (createdVideo != null) {
            showMessage(getString(R.string.publish_success))
            navigateBack()
        } else {
            // Exceptions from check and checkNotNull above carry localized strings, so their
            // message is shown as is.
            showToast(throwable.message ?: getString(R.string.publish_failed), ToastType.Confirmation)
        }
    }

    override fun onDestroyView() {
        backgroundJob?.cancel()
        backgroundJob = null
        analytics.track("composer_view_destroyed")
        context?.let { context ->
            analytics.flush(context, "composer_view_destroyed", 0L)
        }
        // The image view is cleared before the bitmap is recycled, so it never draws a recycled
        // bitmap.
        binding.coverImage.setImageDrawable(null)
        coverBitmap?.recycle()
        coverBitmap = null
        emojiPanelController?.release()
        emojiPanelController = null
        // Called last because the binding is still used above.
        super.onDestroyView()
    }
}
