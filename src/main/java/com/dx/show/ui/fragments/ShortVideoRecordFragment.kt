/*
 * Runs a camera screen that records short videos or takes photos through a UGCKit recorder view,
 * or imports one video from the album, and hands the result on to other screens. Setup runs in the
 * view's lifecycle scope. The initializer runs behind a cancelable loading overlay, and then the
 * recorder is configured, wired with listeners, added to the container and started if the fragment
 * is already resumed. A finished recording goes straight to the edit screen when the arguments
 * carry a result target id; otherwise it is exported first, and the saver's callback opens the
 * editor. Photos are written to app storage as JPEG and either returned to the target destination
 * or offered to the social publish screen. The isSaving and isImporting flags and recordView
 * identity checks stop saves and imports from overlapping and make callbacks that arrive after
 * teardown do nothing.
 */
package com.dx.show.ui.fragments

import android.app.Dialog
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.WindowManager
import androidx.activity.OnBackPressedCallback
import androidx.core.view.updatePadding
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import com.dx.show.app.core.base.BaseFragment
import com.dx.show.app.core.ext.dismissFragmentLoading
import com.dx.show.app.core.ext.showFragmentLoading
import com.dx.show.app.core.util.ChatBackgroundController
import com.dx.show.app.core.util.ConfirmDialogs
import com.dx.show.app.core.util.LongDurationChecker
import com.dx.show.app.core.util.MediaExportContract
import com.dx.show.app.core.util.MediaExporter
import com.dx.show.app.core.util.ShortVideoImportMetadata
import com.dx.show.app.core.util.ShortVideoRecordSize
import com.dx.show.app.core.util.SocialPublishLogger
import com.dx.show.app.data.model.ToastType
import com.dx.show.app.init.ShortVideoInitializer
import com.dx.show.app.viewmodel.ShortVideoRecordViewModel
import com.dx.show.databinding.FragmentShortVideoRecordBinding
import com.tencent.qcloud.ugckit.UGCKit
import com.tencent.qcloud.ugckit.UGCKitVideoRecord
import com.tencent.qcloud.ugckit.basic.UGCKitResult
import com.tencent.qcloud.ugckit.module.record.UGCKitRecordConfig
import com.tencent.qcloud.ugckit.module.record.interfaces.IVideoRecordKit
import com.tencent.ugc.TXRecordCommon
import app.publication.draft.DraftNavGuard
import app.logging.CrashLogger
import app.model.PickedMedia
import app.toast.showToast
import com.dx.show.R
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The recorder view is owned only between its creation in initViews and onDestroyView, where
 * recordView is nulled before release so late callbacks fail their recordView === record checks.
 */
class ShortVideoRecordFragment : BaseFragment<ShortVideoRecordViewModel, FragmentShortVideoRecordBinding>() {
    private var fullScreen = false
    private var recordView: UGCKitVideoRecord? = null
    /**
     * Holds the latest recorder confirm dialog, so a new request closes the previous one and
     * onDestroyView can dismiss it.
     */
    private var progressDialog: Dialog? = null
    /**
     * True from the moment a recording or photo is handed off until the export fails, the photo
     * job ends, the view is destroyed, or onResume finds no export running; while it is set, new
     * completions, snapshots and album opens are ignored.
     */
    private var isSaving = false
    /**
     * Set both by the picker's loading callback and by the import job; launchAlbumPicker refuses
     * to open while it is true.
     */
    private var isImporting = false
    /**
     * Kept so the import overlay's cancel action and onDestroyView can cancel a running import.
     */
    private var importJob: Job? = null
    private val socialPicker = DraftNavGuard()
    private val publishFlow = SocialPublishLogger.createFlow("short_video")
    /**
     * Only a single picked item is imported, because singleOrNull drops an empty or multi-item
     * result without a message; the callbacks check view because they can arrive after the view is
     * gone.
     */
    private val mediaPicker: ChatBackgroundController = ChatBackgroundController(
        caller = this,
        onMediaSelected = { items -> items.singleOrNull()?.let(::importVideo) },
        onError = {
            if (view != null) {
                getString(R.string.short_video_import_failed).showToast(ToastType.Confirmation)
            }
        },
        onLoadingChanged = { importing ->
            isImporting = importing
            if (view != null) {
                if (importing) {
                    // Cancelling this overlay releases the picker, which is the same call
                    // onDestroyView makes.
                    showFragmentLoading(
                        getString(R.string.short_video_importing),
                        onCancel = { mediaPicker.release() },
                    )
                } else {
                    dismissFragmentLoading()
                }
            }
        },
        publishFlow = publishFlow,
    )
    /**
     * On FAILED the save flag is cleared so the user can record again and no navigation happens;
     * any other result, including one with no toast, opens the editor with the exported request's
     * path.
     */
    private val mediaSaver = MediaExporter(this) { request, result ->
        if (result == MediaExporter.ExportResult.FAILED) {
            isSaving = false
            getString(R.string.short_video_record_failed).showToast(ToastType.Confirmation)
            return@MediaExporter
        }
        when (result) {
            MediaExporter.ExportResult.SAVED_TO_ALBUM ->
                getString(R.string.short_video_saved_to_album).showToast()
            MediaExporter.ExportResult.SAVED_TO_DOCUMENT ->
                getString(R.string.media_saved_to_document).showToast()
            else -> Unit
        }
        navigateMainWithBottomAnim(R.id.shortVideoEditFragment, buildEditBundle(request.filePath))
    }

    /**
     * The portrait lock and keep-screen-on flag set here are undone in onDestroyView.
     */
    override fun initViews(savedInstanceState: Bundle?) {
        requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        requireActivity().window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        collectEventFlow { windowInsets ->
            binding.root.updatePadding(top = windowInsets.top, bottom = windowInsets.bottom)
        }
        // Back goes to the recorder while one exists; navigateUp runs only when recordView is
        // null, before setup or after teardown.
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    recordView?.backPressed() ?: navigateUp()
                }
            }
        )

        viewLifecycleOwner.lifecycleScope.launch {
            try {
                // The coroutine's own Job is captured so the overlay's cancel button can stop
                // setup and then leave the screen.
                val initializationJob = coroutineContext[Job]
                showFragmentLoading(
                    onCancel = {
                        initializationJob?.cancel()
                        navigateUp()
                    },
                )
                // The overlay is dismissed in finally, so it also clears when the initializer
                // throws or is cancelled.
                try {
                    ShortVideoInitializer.init(requireActivity().application, publishFlow)
                } finally {
                    dismissFragmentLoading()
                }
                UGCKit.init(requireContext().applicationContext)
                // The config is a shared singleton, so it is cleared before the fields are set;
                // importVideo later reads the same mFPS to decide whether a picked video needs
                // re-encoding.
                val config = UGCKitRecordConfig.getInstance().apply {
                    clear()
                    mResolution = 3
                    mFPS = 30
                    mMinDuration = 2_000
                    mMaxDuration = 60_000
                    mIsNeedEdit = false
                }
                val record = UGCKitVideoRecord(
                    ContextThemeWrapper(requireActivity(), R.style.ShortVideoRecordTheme)
                )
                recordView = record
                record.setConfig(config)
                record.onMicVolumeChanged(1f)
                record.setDialogListener(object : UGCKitVideoRecord.DialogListener {
                    override fun onConfirm(
                        message: Int,
                        cancelText: Int,
                        confirmText: Int,
                        onConfirm: Runnable,
                    ) {
                        // Any earlier dialog is closed first so only one is kept, and the confirm
                        // action runs only if this recorder is still current, so a dialog that
                        // outlives its recorder does nothing.
                        progressDialog?.dismiss()
                        progressDialog = ConfirmDialogs.showConfirmDialog(
                            requireActivity(),
                            getString(message),
                            getString(cancelText),
                            getString(confirmText),
                            { if (recordView === record) onConfirm.run() },
                        )
                    }

                    // The overlay shown while output is generated is not cancelable, so the user
                    // cannot dismiss it.
                    override fun onGeneratingChanged(generating: Boolean) {
                        if (generating) showFragmentLoading(cancelable = false)
                        else dismissFragmentLoading()
                    }
                })
                record.disableRecordMusic()
                record.recordRightLayout.setOnAlbumClickListener { launchAlbumPicker() }
                record.titleBar.setOnBackClickListener { record.backPressed() }
                // The snapshot is recycled whenever it will not be saved (no view, a replaced
                // recorder, or a null bitmap); otherwise savePhoto takes ownership of it.
                record.setOnPhotoListener(object : TXRecordCommon.ITXSnapshotListener {
                    override fun onSnapshot(bmp: Bitmap?) {
                        if (view != null && recordView === record && bmp != null) {
                            savePhoto(bmp)
                        } else {
                            bmp?.recycle()
                        }
                    }
                })
                record.setOnRecordListener(object : IVideoRecordKit.OnRecordListener {
                    override fun onRecordCanceled() {
                        if (view != null) navigateUp()
                    }

                    override fun onRecordCompleted(result: UGCKitResult) {
                        val fragmentView = view ?: return
                        // The work is posted to the view's queue, so the view, the recorder and
                        // isSaving are checked again when it runs, because the view may have been
                        // recreated, the recorder released or a save started in between.
                        fragmentView.post {
                            if (view !== fragmentView || recordView !== record || isSaving) return@post
                            val errorCode = result.errorCode
                            // An error code of 1 shows the too-short toast and leaves isSaving
                            // unset, so the user can keep recording.
                            if (errorCode == 1) {
                                getString(R.string.short_video_too_short).showToast(ToastType.Confirmation)
                                return@post
                            }
                            // Any other non-negative code with a non-blank path succeeds, while a
                            // negative code or a null or blank path falls through to the warning
                            // and failure toast; for example, code 0 with a path proceeds and code
                            // -1 logs and toasts.
                            if (errorCode >= 0) {
                                val path = result.outputPath
                                if (!path.isNullOrBlank()) {
                                    // Set before either branch, so a second completion posted in
                                    // the meantime is ignored.
                                    isSaving = true
                                    val targetId = resolveTargetId()
                                    // With a target id the raw recording goes straight to the
                                    // editor; without one it is exported as MP4 first, and the
                                    // mediaSaver callback opens the editor.
                                    if (targetId != null) {
                                        navigateMainWithBottomAnim(
                                            R.id.shortVideoEditFragment,
                                            buildEditBundle(path, targetId),
                                        )
                                        return@post
                                    }
                                    mediaSaver.export(MediaExportContract.ExportRequest(path, "video/mp4"))
                                    return@post
                                }
                            }
                            CrashLogger.warn("ShortVideoRecord", "Tencent recording failed, code=${result.errorCode}")
                            getString(R.string.short_video_record_failed).showToast(ToastType.Confirmation)
                        }
                    }
                })
                binding.recordContainer.addView(record)
                // The recorder starts here only if the fragment is already resumed; otherwise
                // onResume starts it once that state is reached.
                if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) record.start()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                CrashLogger.error("ShortVideoRecord", "Tencent recorder initialization failed", e)
                getString(R.string.short_video_record_failed).showToast(ToastType.Confirmation)
            }
        }
    }

    /**
     * The default target id is read from the arguments at each call, so a caller that omits it
     * gets the current value or null.
     */
    private fun buildEditBundle(path: String, targetId: Int? = resolveTargetId()): Bundle =
        ShortVideoEditFragment.buildArgs(path, targetId, parentFlowId = publishFlow.flowId)

    /**
     * A missing bundle or key falls back to -1, and only positive ids survive; for example 0 gives
     * null and 42 gives 42.
     */
    private fun resolveTargetId(): Int? {
        val targetId = arguments?.getInt("result_target_destination_id", -1) ?: -1
        return targetId.takeIf { it > 0 }
    }

    /**
     * Checks a picked video, asks before re-encoding, and opens the editor; on every exit before
     * keepImportedVideo is set, including errors and cancellation, the picked file is deleted.
     */
    private fun importVideo(picked: PickedMedia) {
        importJob = viewLifecycleOwner.lifecycleScope.launch {
            var relaunchPicker = false
            // Set once the imported video is handed to the editor; otherwise it is deleted.
            var keepImportedVideo = false
            isImporting = true
            try {
                showFragmentLoading(
                    getString(R.string.short_video_importing),
                    onCancel = { importJob?.cancel() },
                )
                val metadata = ShortVideoImportMetadata.loadMetadata(picked.path, publishFlow)
                // A zero or negative duration counts as unreadable and ends the import without
                // reopening the picker.
                if (metadata.durationMs <= 0L) {
                    getString(R.string.short_video_import_failed).showToast(ToastType.Confirmation)
                    return@launch
                }
                // A video that is too long ends the import but reopens the picker after cleanup,
                // so another video can be chosen.
                if (LongDurationChecker.isLongDuration(metadata.durationMs)) {
                    getString(R.string.short_video_too_long).showToast(ToastType.Confirmation)
                    relaunchPicker = true
                    return@launch
                }
                // The video is compared against 720×1280 and the recorder's configured frame rate,
                // which initViews sets to 30.
                val needsEdit = metadata.needsReencode(
                    ShortVideoRecordSize(720, 1_280),
                    UGCKitRecordConfig.getInstance().mFPS,
                )
                if (needsEdit) {
                    // The overlay is hidden before the dialog is shown, and declining ends the
                    // import and reopens the picker.
                    dismissFragmentLoading()
                    if (!askConfirmation()) {
                        relaunchPicker = true
                        return@launch
                    }
                }
                // Set just before navigating, so the file handed to the editor is not deleted in
                // finally.
                keepImportedVideo = true
                navigateMainWithBottomAnim(R.id.shortVideoEditFragment, buildEditBundle(picked.path))
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                CrashLogger.error("ShortVideoRecord", "Import selected video failed", e)
                getString(R.string.short_video_import_failed).showToast(ToastType.Confirmation)
            } finally {
                if (!keepImportedVideo) {
                    // NonCancellable lets the delete finish even when the job was cancelled; a
                    // refused or throwing delete is only logged.
                    withContext(NonCancellable + Dispatchers.IO) {
                        try {
                            val file = File(picked.path)
                            if (file.exists() && !file.delete()) {
                                CrashLogger.warn("ShortVideoRecord", "Remove rejected video import failed")
                            }
                        } catch (e: Exception) {
                            CrashLogger.error("ShortVideoRecord", "Remove rejected video import failed", e)
                        }
                    }
                }
                isImporting = false
                dismissFragmentLoading()
                // The picker reopens only after the flag and overlay are cleared, because
                // launchAlbumPicker refuses while isImporting is true.
                if (relaunchPicker && view != null) launchAlbumPicker()
            }
        }
    }

    /**
     * Does nothing before the recorder exists, during recording, or while a save or import is
     * running; the picker is limited to one video.
     */
    private fun launchAlbumPicker() {
        val record = recordView ?: return
        if (record.isRecording || isSaving || isImporting) return
        mediaPicker.openMediaSelector(
            ChatBackgroundController.MediaSelectorConfig(
                mediaType = ChatBackgroundController.MediaType.VIDEO_ONLY,
                maxSelectNum = 1,
                mediaSelectMode = ChatBackgroundController.MediaSelectMode.PICTURE_SELECTOR,
            )
        )
    }

    /**
     * Stores the path in the target back-stack entry's saved state and pops back to that entry,
     * keeping it; Navigation's getBackStackEntry throws when the id is not on the stack, and
     * savePhoto turns that into a photo-failed toast.
     */
    private fun returnPath(targetId: Int, path: String) {
        val nav = getNavController() ?: return
        nav.getBackStackEntry(targetId).savedStateHandle["conversation_message_media_path"] = path
        nav.popBackStack(targetId, false)
    }

    /**
     * Takes ownership of the bitmap: it is recycled at once when a save is already running,
     * otherwise in the job's finally once the JPEG is written or has failed.
     */
    private fun savePhoto(bitmap: Bitmap) {
        if (isSaving) {
            bitmap.recycle()
            return
        }
        isSaving = true
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                val directory = File(requireContext().filesDir, "short_video_photo")
                val file = withContext(Dispatchers.IO) {
                    // The directory must already exist or be created; otherwise the exception ends
                    // in the photo-failed toast.
                    if (!directory.isDirectory && !directory.mkdirs()) {
                        throw IllegalStateException("Photo directory unavailable")
                    }
                    // Files are named by millisecond timestamp and saved at quality 100, and check
                    // turns a false compress result into an exception.
                    val target = File(directory, "${System.currentTimeMillis()}-photo.jpg")
                    FileOutputStream(target).use { output ->
                        check(bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output))
                    }
                    target
                }
                // With a target id the photo path is returned to that destination; otherwise the
                // draft guard decides whether the social publish screen opens with the single
                // file.
                resolveTargetId()?.let { targetId ->
                    returnPath(targetId, file.absolutePath)
                } ?: socialPicker.checkAndProceed(
                    fragment = this@ShortVideoRecordFragment,
                    viewModel = viewModel,
                    entryPoint = DraftNavGuard.EntryPoint.SOCIAL,
                ) {
                    navigateMainWithDefaultAnim(
                        R.id.socialPostPublishFragment,
                        SocialPostPublishFragment.createArguments(listOf(file.absolutePath)),
                    )
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                CrashLogger.error("ShortVideoRecord", "Photo output failed", e)
                getString(R.string.short_video_photo_failed).showToast(ToastType.Confirmation)
            } finally {
                // Runs on success, error and cancellation alike, so the flag is always cleared and
                // the bitmap recycled after the IO block has finished.
                isSaving = false
                bitmap.recycle()
            }
        }
    }

    override fun isDarkStatusIcons(): Boolean = fullScreen

    /**
     * The recorder stops before the superclass pause and is started again in onResume.
     */
    override fun onPause() {
        recordView?.stop()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // isSaving stays true after a recording is handed straight to the editor, so returning
        // here clears it unless the saver is still exporting.
        if (!mediaSaver.isExporting) isSaving = false
        recordView?.start()
    }

    /**
     * Listeners are removed and release runs after recordView is nulled, so pending callbacks fail
     * their identity checks; release errors are only logged, so the screen flag and orientation
     * are still restored.
     */
    override fun onDestroyView() {
        importJob?.cancel()
        importJob = null
        mediaPicker.release()
        progressDialog?.dismiss()
        progressDialog = null
        val record = recordView
        recordView = null
        try {
            record?.setOnRecordListener(null)
            record?.setOnPhotoListener(null)
            record?.release()
        } catch (e: Exception) {
            CrashLogger.error("ShortVideoRecord", "Tencent recorder release failed", e)
        }
        isSaving = false
        isImporting = false
        dismissFragmentLoading()
        requireActivity().window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        super.onDestroyView()
    }

    /**
     * Suspends until one of the two dialog buttons completes the deferred, and a null dialog
     * counts as a decline.
     */
    private suspend fun askConfirmation(): Boolean {
        val answer = CompletableDeferred<Boolean>()
        val dialog = ConfirmDialogs.showConfirmDialog(
            requireActivity(),
            getString(R.string.video_reencode_confirm_message),
            getString(R.string.video_reencode_confirm_cancel),
            getString(R.string.video_reencode_confirm_ok),
            { answer.complete(true) },
            { answer.complete(false) },
        ) ?: return false
        // The finally clears any dismiss listener and closes the dialog, also when the waiting
        // coroutine is cancelled.
        return try {
            answer.await()
        } finally {
            dialog.setOnDismissListener(null)
            dialog.dismiss()
        }
    }

    companion object {
        /**
         * Unlike createArguments, both values are required here, so both keys are always written.
         */
        fun newInstance(resultTargetDestinationId: Int, parentFlowId: String): Bundle = createArguments(resultTargetDestinationId, parentFlowId)

        /**
         * Each key is written only when its value is non-null, so an omitted target makes
         * resolveTargetId fall back to -1 and return null.
         */
        fun createArguments(resultTargetDestinationId: Int? = null, parentFlowId: String? = null): Bundle {
            val bundle = Bundle()
            if (resultTargetDestinationId != null) {
                bundle.putInt("result_target_destination_id", resultTargetDestinationId)
            }
            if (parentFlowId != null) {
                bundle.putString("parent_publish_flow_id", parentFlowId)
            }
            return bundle
        }
    }
}

/** The id a flow hands on to the screens it opens (RecordNavigationLambda). */
fun SocialPublishLogger.PublishFlow.getFlowId(): String = flowId
