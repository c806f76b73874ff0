/*
 * Hosts a Tencent UGCKit short-video editor for the file named by the path argument: it reads the
 * video's metadata, attaches a TXVideoEditer to the shared VideoEditerSDK singleton, and runs a
 * processing pass through applyCut before the edit screen appears. One container swaps between an
 * edit view, an effect view and a cut view, and each build removes the container's children and
 * releases the kits it replaces. Processing and export run in a coroutine held in generationJob,
 * wrapping a VideoGenerationSession held in generator, and the cut, effect and export entry points
 * return early while that job is active. On a configuration change, onDestroyView stores the
 * editor and view state in the ViewModel and initViews restores them; on any other teardown the
 * editor is detached and released and the shared singletons are cleared. Export hands either the
 * source path or a re-encoded MP4 to the publish screen, or back to a result destination.
 */
package com.dx.show.ui.fragments

import android.app.Dialog
import android.graphics.Bitmap
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.core.view.updatePadding
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.navigation.navOptions
import com.dx.show.app.core.base.BaseFragment
import com.dx.show.app.core.ext.dismissFragmentLoading
import com.dx.show.app.core.ext.updateLoadingProgress
import com.dx.show.app.core.ext.showFragmentLoading
import com.dx.show.app.core.util.ChatBackgroundController
import com.dx.show.app.core.util.ConfirmDialogs
import com.dx.show.app.core.util.LongDurationChecker
import com.dx.show.app.core.util.FragmentCleaner
import com.dx.show.app.core.util.SocialPublishLogger
import com.dx.show.app.core.util.VideoGenerationSession
import com.dx.show.app.data.model.ToastType
import com.dx.show.app.init.ShortVideoInitializer
import com.dx.show.app.viewmodel.ShortVideoEditViewModel
import com.dx.show.databinding.DialogShortVideoSubtitleInputBinding
import com.dx.show.databinding.FragmentShortVideoEditBinding
import com.tencent.qcloud.ugckit.R
import com.tencent.qcloud.ugckit.UGCKit
import com.tencent.qcloud.ugckit.UGCKitVideoCut
import com.tencent.qcloud.ugckit.UGCKitVideoEdit
import com.tencent.qcloud.ugckit.UGCKitVideoEffect
import com.tencent.qcloud.ugckit.basic.UGCKitResult
import com.tencent.qcloud.ugckit.module.PlayerManagerKit
import com.tencent.qcloud.ugckit.module.cut.IVideoCutKit
import com.tencent.qcloud.ugckit.module.editer.IVideoEditKit
import com.tencent.qcloud.ugckit.module.effect.Config
import com.tencent.qcloud.ugckit.module.effect.IVideoEffectKit
import com.tencent.qcloud.ugckit.module.effect.VideoEditerSDK
import com.tencent.qcloud.ugckit.module.effect.bubble.SubtitleInputListener
import com.tencent.qcloud.ugckit.module.effect.bubble.TCBubbleViewInfoManager
import com.tencent.qcloud.ugckit.module.effect.filter.TCStaticFilterViewInfoManager
import com.tencent.qcloud.ugckit.module.effect.motion.TCMotionViewInfoManager
import com.tencent.qcloud.ugckit.module.effect.paster.TCPasterViewInfoManager
import com.tencent.qcloud.ugckit.module.effect.time.TCTimeViewInfoManager
import com.tencent.ugc.TXVideoEditConstants
import com.tencent.ugc.TXVideoEditer
import com.tencent.ugc.TXVideoInfoReader
import app.logging.CrashLogger
import app.logging.showKeyboard
import java.io.File
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.resources.ResourceIds
import app.resources.StringIds
import app.resources.StyleRes
import app.toast.ToastHelper

/**
 * The viewModel here is the ShortVideoEditViewModel that keeps a RetainedSession across
 * configuration changes.
 */
class ShortVideoEditFragment : BaseFragment<ShortVideoEditViewModel, FragmentShortVideoEditBinding>() {

    override fun isDarkStatusIcons() = allowBackPress

    /**
     * Takes one of two paths: it restores a retained session synchronously, or it starts a
     * coroutine that builds a new editor from the video path.
     */
    override fun initViews(savedInstanceState: Bundle?) {
        videoPath = arguments?.getString(ARG_VIDEO_PATH).orEmpty()
        // Pads the root by the system-bar insets so the editor controls are not drawn under the
        // status or navigation bars.
        collectEventFlow { insets -> binding.root.updatePadding(top = insets.top, bottom = insets.bottom) }
        // The effect kit is checked first so an open effect panel handles back itself, an open
        // cutter is reverted rather than applied, and only the plain edit view asks before
        // leaving.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                when {
                    effectKit != null -> effectKit?.backPressed()
                    videoCut != null -> revertCut()
                    else -> showCancelConfirm()
                }
            }
        })

        // A retained session exists only after a configuration change; its editor is reused as is,
        // so no metadata read, import or initializer call happens again.
        val retained = viewModel.retainedSession()
        if (retained != null) {
            editor = retained.editor
            coverPath = retained.coverPath
            mediaDurationMs = retained.mediaDurationMs
            editsApplied = retained.editsApplied
            cutOnlyMode = retained.cutOnlyMode
            videoRotation = retained.videoRotation
            editorReady = true
            resumePlayback = retained.resumePlayback
            originalDurationMs = retained.originalDurationMs
            originalRotation = retained.originalRotation
            // If the earlier processing pass never succeeded (cutOnlyMode false), it is run again;
            // otherwise the view that was showing comes back: the stored effect type, else the
            // cutter with its saved selection, else the edit view.
            if (!cutOnlyMode) applyCut()
            else retained.effectType?.let(::buildEffectView)
                ?: if (retained.hasCutter) initCutView(restoring = true) else buildEditView()
            // The build methods above set resumePlayback to true, so the retained value is written
            // again and playback stays stopped if it was not running before the change.
            resumePlayback = retained.resumePlayback
            if (!resumePlayback) PlayerManagerKit.getInstance().stopPlay()
            return
        }
        // On a fresh start the chosen cover path comes only from saved instance state, which
        // onSaveInstanceState writes.
        coverPath = savedInstanceState?.getString(STATE_COVER_PATH).orEmpty()

        viewLifecycleOwner.lifecycleScope.launch {
            try {
                // The job is captured so that cancelling the loading dialog stops this coroutine
                // before navigating up.
                val job = coroutineContext[Job]
                showFragmentLoading {
                    job?.cancel()
                    navigateUp()
                }
                try {
                    // The finally block dismisses the loading dialog even if the initializer
                    // throws or the coroutine is cancelled.
                    ShortVideoInitializer.init(requireActivity().application, videoCacheKey)
                } finally {
                    dismissFragmentLoading()
                }
                val appContext = requireContext().applicationContext
                UGCKit.init(appContext)
                // The metadata is read on the IO dispatcher; a null result becomes an
                // IllegalStateException that the generic catch below turns into a logged error and
                // a toast.
                val videoInfo = withContext(Dispatchers.IO) {
                    TXVideoInfoReader.getInstance(appContext).getVideoFileInfo(videoPath)
                } ?: error("Video metadata unavailable")
                // A zero or negative duration, or one that LongDurationChecker flags, fails this
                // check and ends initialization through the same catch, with editorReady left
                // false.
                check(videoInfo.duration > 0 && !LongDurationChecker.isLongDuration(videoInfo.duration)) { "Invalid video duration" }
                mediaDurationMs = videoInfo.duration
                // The cut range starts as the whole video, from zero to the full duration.
                cutEndMs = mediaDurationMs
                val ugcConfig = Config.getInstance()
                // Resets the shared UGCKit configuration so settings from an earlier editing
                // session do not carry over.
                ugcConfig.clearConfig()
                val editer = TXVideoEditer(appContext)
                // The editor is stored before the import so that onDestroyView can still release
                // it if the import fails.
                editor = editer
                val importResult = editer.setVideoPath(videoPath)
                // A non-zero import code stops here with editorReady still false, so onResume
                // never starts playback for this editor.
                if (importResult != 0) {
                    CrashLogger.warn("ShortVideoEdit", "Tencent video import failed, code=$importResult")
                    showErrorToast()
                    return@launch
                }
                // The cut and effect views read the video info, duration and cutter range from
                // this singleton, so the attach has to happen before any of them is built.
                VideoEditerSDK.getInstance().attachEditor(editer, videoPath, videoInfo)
                editorReady = true
                resumePlayback = true
                // The first processing pass runs over the whole duration; on success it sets
                // cutOnlyMode and shows the edit view.
                applyCut()
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                editorReady = false
                CrashLogger.error("ShortVideoEdit", "Tencent editor initialization failed", error)
                showErrorToast()
            }
        }
    }

    /**
     * UGCKit layouts are inflated and constructed with the videoEditor style through this wrapper.
     */
    private fun getThemedContext(): ContextThemeWrapper =
        ContextThemeWrapper(requireActivity(), StyleRes.videoEditor)

    /**
     * Clearing effectType marks the edit view as current, so a retained session restores to it;
     * the effect and cut kits are released before the editor layout is inflated.
     */
    private fun buildEditView() {
        effectType = null
        PlayerManagerKit.getInstance().stopPlay()
        effectKit?.release()
        effectKit = null
        videoCut?.release()
        videoCut = null
        binding.root.removeAllViews()

        val root = LayoutInflater.from(getThemedContext())
            .inflate(R.layout.ugckit_app_video_editor, binding.root, false)
        val video = root.findViewById<UGCKitVideoEdit>(R.id.video_edit)
        videoEditKit = video
        // The complete action exports the video; onEditCompleted is left empty, so the editor's
        // own completion result is not used.
        video.setOnCompleteRequested { exportEditedVideo() }
        video.setOnVideoEditListener(object : IVideoEditKit.OnEditListener {
            override fun onEditCanceled() { showCancelConfirm() }
            override fun onEditCompleted(result: UGCKitResult) {}
        })

        // Each effect button passes a fixed integer to setEffectType; for example, tapping
        // tv_filter calls buildEffectView(4).
        val effects = mapOf(R.id.tv_motion to 2, R.id.tv_speed to 3, R.id.tv_filter to 4, R.id.tv_paster to 5, R.id.tv_subtitle to 6)
        root.findViewById<View>(R.id.tv_cut).setOnClickListener { initCutView() }
        effects.forEach { (id, type) -> root.findViewById<View>(id).setOnClickListener { buildEffectView(type) } }

        root.findViewById<View>(R.id.tv_bgm).visibility = View.GONE
        // The picker allows one image, and mediaPicker's onMediaSelected stores its path as the
        // cover.
        root.findViewById<View>(R.id.tv_cover).setOnClickListener {
            mediaPicker.openMediaSelector(
                ChatBackgroundController.MediaSelectorConfig(
                    mediaType = ChatBackgroundController.MediaType.IMAGE_ONLY,
                    maxSelectNum = 1,
                    mediaSelectMode = ChatBackgroundController.MediaSelectMode.PICTURE_SELECTOR
                )
            )
        }

        binding.root.addView(root)
        video.initPlayer()
        resumePlayback = true
        // Playback starts at once only while the fragment is resumed; otherwise onResume starts
        // it, because resumePlayback was just set to true.
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) video.start()
    }

    /**
     * effectType is recorded before the generation guard, so during an active job the requested
     * type is still saved for retention even though no view is built.
     */
    private fun buildEffectView(type: Int) {
        effectType = type
        if (generationJob?.isActive == true) return
        videoEditKit?.stop()
        videoEditKit?.release()
        videoEditKit = null
        binding.root.removeAllViews()
        val effect = UGCKitVideoEffect(getThemedContext()).also { effectKit = it }
        effect.setFragmentManager(childFragmentManager)
        effect.setSubtitleInputListener(object : SubtitleInputListener {
            // Subtitle text requests are served by this fragment's own bottom dialog instead of
            // UGCKit's input.
            override fun onInputRequested(text: String?, callback: SubtitleInputListener.Callback?) = showSubtitleInput(effect, text, callback!!)
        })
        effect.setOnVideoEffectListener(object : IVideoEffectKit.OnVideoEffectListener {
            // Applying or cancelling an effect both rebuild the edit view, which releases this
            // effect kit.
            override fun onEffectApply() { buildEditView() }
            override fun onEffectCancel() { buildEditView() }
        })
        binding.root.addView(effect)
        effect.setEffectType(type)
        resumePlayback = true
    }

    /**
     * Needs an attached editor and video info; the cutter range is read from the singleton before
     * the views are torn down, so a restore can put the same selection back.
     */
    private fun initCutView(restoring: Boolean = false) {
        val editer = editor ?: return
        if (generationJob?.isActive == true) return
        val singleton = VideoEditerSDK.getInstance()
        val videoInfo = singleton.txVideoInfo ?: return
        val editStartMs = singleton.getCutterStartTime()
        val editEndMs = singleton.getCutterEndTime()
        val rotation = videoRotation
        // The original duration and rotation are captured only on the first fresh open. Later
        // opens and restores keep the values already held, so revertCut still returns to the
        // untouched source.
        if (!restoring && originalDurationMs == 0L) { originalDurationMs = singleton.getVideoDuration(); originalRotation = videoRotation }
        // The timeline is given the original source duration, so the selection can span the whole
        // untouched video and not only the last processed length.
        videoInfo.duration = originalDurationMs
        videoEditKit?.stop()
        videoEditKit?.release()
        videoEditKit = null
        binding.root.removeAllViews()

        val cut = UGCKitVideoCut(getThemedContext()).also { videoCut = it }
        cut.videoPlayLayout.initPlayerLayout()
        cut.videoCutLayout.setVideoInfo(videoInfo)
        cut.setVideoRotation(rotation)
        // When restoring, the saved start and end go back into both the cut layout and the
        // singleton, so applying without a new drag keeps the old range.
        if (restoring) {
            cut.videoCutLayout.restoreSelection(editStartMs, editEndMs)
            singleton.setCutterStartTime(editStartMs, editEndMs)
        }
        cut.setOnCutListener(object : IVideoCutKit.OnCutListener {
            override fun onCutterCompleted(result: UGCKitResult) = applyCut()
            override fun onCutterCanceled() = revertCut()
        })
        binding.root.addView(cut)
        // Requests six 160 by 160 thumbnails for the cut strip.
        editer.getThumbnail(6, 160, 160, true, object : TXVideoEditer.TXThumbnailListener {
            override fun onThumbnail(index: Int, timeMs: Long, bitmap: Bitmap?) {
                val root = view
                // A thumbnail can arrive after the view, the editor or the cutter has been
                // replaced; stale bitmaps are recycled at once.
                if (root == null || editor !== editer || videoCut !== cut) { bitmap?.recycle(); return }
                root.post {
                    // The same identity checks are repeated inside the posted block because the
                    // state can change between posting and running on the UI thread.
                    if (view === root && editor === editer && videoCut === cut) {
                        cut.videoCutLayout.addBitmap(index, bitmap)
                    } else bitmap?.recycle()
                }
            }
        })
        cut.startPlay()
    }

    /**
     * Any open subtitle dialog is dismissed first, so only one input is in progress at a time.
     */
    private fun showSubtitleInput(effect: UGCKitVideoEffect, text: String?, callback: SubtitleInputListener.Callback) {
        subtitleDialog?.dismiss()
        val popupBinding = DialogShortVideoSubtitleInputBinding.inflate(layoutInflater)
        popupBinding.subtitleEditText.setText(text)
        popupBinding.subtitleEditText.setSelection(popupBinding.subtitleEditText.length())
        var dialog: Dialog? = null
        // pendingCallback is cleared on submit, so the dismiss handler does not also send
        // onInputCancel after onInputSure.
        var pendingCallback: SubtitleInputListener.Callback? = callback
        // An empty subtitle shows a toast and leaves the dialog open; a non-empty one hides the
        // keyboard, dismisses the dialog and delivers the text.
        val submit = {
            val subtitle = popupBinding.subtitleEditText.text.toString()
            if (subtitle.isEmpty()) ToastHelper.show(getString(R.string.ugckit_word_input_dialog_please_enter_subtitles))
            else {
                hideIme(popupBinding.subtitleEditText)
                pendingCallback = null
                dialog?.dismiss()
                // The text is delivered only if the same effect view is still current, so a
                // replaced effect never receives it.
                if (effectKit === effect) callback.onInputSure(subtitle)
            }
            Unit
        }
        // Cancel only dismisses; the dismiss handler then sends onInputCancel if the callback is
        // still pending.
        popupBinding.cancelView.setOnClickListener { hideIme(popupBinding.subtitleEditText); dialog?.dismiss() }
        popupBinding.confirmView.setOnClickListener { submit() }
        popupBinding.subtitleEditText.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Either the IME Done action or an Enter key counts as confirm, and returning true
                // consumes that event.
                val confirm = actionId == EditorInfo.IME_ACTION_DONE || event?.keyCode == KeyEvent.KEYCODE_ENTER
                if (confirm) submit()
                return confirm
            }
        })
        // If no dialog is returned, the method stops without tracking a dialog or showing the
        // keyboard.
        dialog = showBottomContentDialog(popupBinding.root) {
            // The field is cleared only if it still points at this dialog, since a newer one may
            // already have replaced it.
            if (subtitleDialog === dialog) subtitleDialog = null
            if (effectKit === effect) pendingCallback?.onInputCancel()
            pendingCallback = null
        } ?: return
        subtitleDialog = dialog
        // The keyboard is requested after layout and only if this dialog is still current and the
        // fragment is resumed.
        popupBinding.subtitleEditText.post {
            if (subtitleDialog === dialog && isResumed) popupBinding.subtitleEditText.showKeyboard()
        }
    }

    /**
     * Restores the full range and the original rotation without a processing pass; for example,
     * with originalDurationMs 15000 the cutter range becomes 0 to 15000 before the edit view is
     * rebuilt.
     */
    private fun revertCut() {
        VideoEditerSDK.getInstance().setCutterStartTime(0, originalDurationMs)
        videoRotation = originalRotation
        editor?.setRenderRotation(videoRotation)
        buildEditView()
    }

    /**
     * The range comes from the singleton; when a cutter is open, its rotation is taken, and
     * editsApplied becomes true once the range or rotation differs from the original and never
     * goes back to false.
     */
    private fun applyCut() {
        val editer = editor ?: return
        if (generationJob?.isActive == true) return
        val singleton = VideoEditerSDK.getInstance()
        cutStartMs = singleton.getCutterStartTime()
        cutEndMs = singleton.getCutterEndTime()
        videoCut?.let {
            videoRotation = it.videoRotation
            // For example, with an original of 15000 ms, a range of 2000 to 15000 sets
            // editsApplied because the start is not zero.
            editsApplied = editsApplied || cutStartMs != 0L || cutEndMs != originalDurationMs || videoRotation != originalRotation
        }
        // Preview playback is stopped before the editor starts processing.
        PlayerManagerKit.getInstance().stopPlay()
        generationJob = viewLifecycleOwner.lifecycleScope.launch {
            var cutSucceeded = false
            try {
                // Cancelling the loading dialog cancels this job and dismisses the dialog.
                showFragmentLoading(getString(R.string.ugckit_video_cutting)) { generationJob?.cancel(); dismissFragmentLoading() }
                singleton.clearThumbnails()
                val thumbnail = TXVideoEditConstants.TXThumbnail().apply {
                    // One thumbnail per whole second of the selection, at least one: 2000 to 15000
                    // ms gives 13, and 0 to 800 ms gives 0, raised to 1.
                    count = ((cutEndMs - cutStartMs) / 1000).toInt().coerceAtLeast(1)
                    width = 100
                    height = 100
                }
                editer.setThumbnail(thumbnail)
                editer.setThumbnailListener(object : TXVideoEditer.TXThumbnailListener {
                    override fun onThumbnail(index: Int, timeMs: Long, bitmap: Bitmap?) {
                        // Thumbnails are stored in the singleton keyed by time; those from an
                        // editor that is no longer current are recycled.
                        if (editor === editer) singleton.addThumbnailBitmap(timeMs, bitmap) else bitmap?.recycle()
                    }
                })
                // The session starts processVideo through the listener adapter, and on detach it
                // clears both the process and the thumbnail listeners.
                val processGenerator = VideoGenerationSession(
                    start = { listener -> editer.setVideoProcessListener(ProcessListenerAdapter(listener)); editer.processVideo() },
                    detachListener = { editer.setVideoProcessListener(null); editer.setThumbnailListener(null) },
                    cancelGeneration = { editer.cancel() },
                    reportCleanupFailure = {}
                )
                // Held so that onDestroyView can cancel the editor's work through the session.
                generator = processGenerator
                // Progress is scaled to a percent, so a progress of 0.42 shows 42; updates stop
                // once the editor is replaced.
                val generation = processGenerator.generate { progress ->
                    if (editor === editer) updateLoadingProgress((progress * 100).toInt())
                }
                // Any non-zero return code counts as a failure and leaves cutSucceeded false.
                if (generation.retCode != 0) {
                    CrashLogger.warn("ShortVideoEdit", "Tencent video processing failed, code=${generation.retCode}"); showErrorToast()
                } else cutSucceeded = true
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                CrashLogger.error("ShortVideoEdit", "Tencent video processing failed", error); showErrorToast()
            } finally {
                // On every path the session reference is cleared and the loading dialog is
                // dismissed.
                generator = null
                dismissFragmentLoading()
            }
            // Only a successful pass on the same editor with a live view switches screens;
            // cutOnlyMode then tells a later restore not to run this pass again.
            if (cutSucceeded && editor === editer && view != null) {
                singleton.resetDuration()
                cutOnlyMode = true
                buildEditView()
            }
        }
    }

    /**
     * The destination argument and the edit check are read before launching; the job guard keeps a
     * second export from starting while one is running.
     */
    private fun exportEditedVideo() {
        val editer = editor ?: return
        if (generationJob?.isActive == true) return
        val requestedDestination = arguments?.getInt(ARG_RESULT_TARGET_DESTINATION_ID, -1)?.takeIf { it > 0 }
        val shouldGenerate = hasUnsavedEdits()
        generationJob = viewLifecycleOwner.lifecycleScope.launch {
            var exportedVideo: File? = null
            var deliveredToPublish = false
            try {
                // Decides whether the source file has to be re-encoded before it is handed on
                val needsExport = withContext(Dispatchers.IO) {
                    // Re-encoding is needed when there are edits, or when a result destination was
                    // requested but the source path is not a regular file; the file check runs on
                    // IO.
                    shouldGenerate || (requestedDestination != null && !File(videoPath).isFile)
                }
                // After that suspension the work stops if the editor was replaced or the view is
                // gone.
                if (editor !== editer || view == null) return@launch
                // Without edits the source path is handed on unchanged and no file is written.
                if (!needsExport) { navigateToPublish(videoPath); return@launch }
                PlayerManagerKit.getInstance().stopPlay()
                // Output goes to filesDir/short_video with a millisecond timestamp in its name,
                // for example edit_<millis>.mp4.
                val directory = File(requireContext().filesDir, "short_video")
                check(directory.isDirectory || directory.mkdirs()) { "Video directory unavailable" }
                val output = File(directory, "edit_${System.currentTimeMillis()}.mp4")
                // The path is recorded before generation starts, so the finally block can delete a
                // partial or failed file.
                exportedVideo = output
                showFragmentLoading(getString(R.string.ugckit_layout_joiner_progress_video_is_generating)) { generationJob?.cancel(); dismissFragmentLoading() }
                val exportGenerator = VideoGenerationSession(
                    start = { listener ->
                        editer.setVideoGenerateListener(listener)
                        editer.generateVideo(TXVideoEditConstants.VIDEO_COMPRESSED_720P, output.absolutePath)
                    },
                    detachListener = { editer.setVideoGenerateListener(null) },
                    cancelGeneration = { editer.cancel() },
                    reportCleanupFailure = {}
                )
                generator = exportGenerator
                val generation = exportGenerator.generate { progress ->
                    if (editor === editer) updateLoadingProgress((progress * 100).toInt())
                }
                if (generation.retCode != 0) {
                    CrashLogger.warn("ShortVideoEdit", "Tencent video generation failed, code=${generation.retCode}"); showErrorToast()
                } else {
                    // A zero return code still counts as a failure if the file is missing or
                    // empty; the check throws, the error is logged and the file is deleted.
                    check(output.isFile && output.length() > 0) { "Video export output unavailable" }
                    deliveredToPublish = true
                }
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                CrashLogger.error("ShortVideoEdit", "Tencent video generation failed", error); showErrorToast()
            } finally {
                generator = null
                // The exported file is kept only when it is about to be delivered.
                if (!deliveredToPublish) exportedVideo?.delete()
                dismissFragmentLoading()
            }
            // Navigation happens after the finally block, so the loading dialog is already
            // dismissed; it is skipped if the editor changed or the view is gone.
            if (deliveredToPublish && editor === editer && view != null) navigateToPublish(exportedVideo!!.absolutePath)
        }
    }

    /**
     * True if a cut or rotation was applied, or if any shared effect manager is away from its
     * default: a filter position other than 0, a time effect other than -1, any motion marks,
     * pasters or bubbles.
     */
    private fun hasUnsavedEdits(): Boolean {
        return editsApplied ||
            TCStaticFilterViewInfoManager.getInstance().getCurrentPosition() != 0 ||
            TCTimeViewInfoManager.getInstance().getCurrentEffect() != -1 ||
            TCMotionViewInfoManager.getInstance().markInfoList.isNotEmpty() ||
            TCPasterViewInfoManager.getInstance().size > 0 ||
            TCBubbleViewInfoManager.getInstance().size() > 0
    }

    /**
     * A confirm dialog already open is dismissed and replaced; only the confirm action navigates
     * up.
     */
    private fun showCancelConfirm() {
        cancelDialog?.dismiss()
        cancelDialog = ConfirmDialogs.showConfirmDialog(
            requireActivity(),
            getString(R.string.ugckit_confirm_cancel_edit_content),
            getString(R.string.ugckit_wrong_click),
            getString(R.string.ugckit_btn_back),
            { navigateUp() }
        )
    }

    /**
     * With a positive result destination, the path is written into that back-stack entry's saved
     * state and the stack pops to it, keeping that destination; otherwise the publish screen opens
     * as single top with the path, the cover and the flow id.
     */
    private fun navigateToPublish(path: String) {
        val resultTarget = arguments?.getInt(ARG_RESULT_TARGET_DESTINATION_ID, -1)
            ?.takeIf { it > 0 }
        val controller = getNavController() ?: return
        if (resultTarget != null) {
            controller.getBackStackEntry(resultTarget).savedStateHandle["conversation_message_media_path"] = path
            controller.popBackStack(resultTarget, false)
        } else {
            controller.navigate(ResourceIds.shortVideoPublishFragment, ShortVideoPublishFragment.createArguments(path, coverPath, videoCacheKey.flowId), navOptions { launchSingleTop = true })
        }
    }

    /**
     * Skipped once the view is gone, so late failures after teardown show nothing.
     */
    private fun showErrorToast() {
        if (view != null) ToastHelper.showTyped(getString(StringIds.videoEditFailed), ToastType.Confirmation)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        FragmentCleaner.removeLayoutFragments(childFragmentManager)
    }

    /**
     * Records whether the player was in state 1 or 2 before stopping it, so onResume restarts
     * playback only in those cases.
     */
    override fun onPause() {
        val state = PlayerManagerKit.getInstance().currentState
        resumePlayback = state == 1 || state == 2
        PlayerManagerKit.getInstance().stopPlay()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Playback resumes only for a ready editor that was playing, and never while processing or
        // export is running.
        if (editorReady && resumePlayback && generationJob?.isActive != true) PlayerManagerKit.getInstance().startPlay()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Only the cover path goes into saved state; everything else survives only through
        // ViewModel retention on a configuration change.
        outState.putString(STATE_COVER_PATH, coverPath)
        super.onSaveInstanceState(outState)
    }

    override fun onDestroyView() {
        mediaPicker.release()
        // editorReady is read before it is cleared, because retention requires an editor that
        // finished initializing.
        val wasEditorReady = editorReady
        editorReady = false
        cancelDialog?.dismiss()
        cancelDialog = null
        subtitleDialog?.dismiss()
        subtitleDialog = null
        val activeGenerator = generator
        generator = null
        val activeEditor = editor
        // The editor is kept only for a configuration change; any other teardown releases it
        // below.
        val retainForChanges = activeEditor != null && wasEditorReady && requireActivity().isChangingConfigurations
        if (retainForChanges) {
            viewModel.retainSession(ShortVideoEditViewModel.RetainedSession(
                editor = checkNotNull(activeEditor),
                coverPath = coverPath,
                mediaDurationMs = mediaDurationMs,
                editsApplied = editsApplied,
                cutOnlyMode = cutOnlyMode,
                videoRotation = videoCut?.videoRotation ?: videoRotation,
                effectType = effectType,
                hasCutter = videoCut != null,
                originalDurationMs = originalDurationMs,
                originalRotation = originalRotation,
                resumePlayback = resumePlayback
            ))
        }
        // Clearing the field first makes every callback that compares editor with its captured
        // editer drop its result.
        editor = null
        try {
            try {
                // Running work is cancelled even when the editor is retained; an interrupted
                // processing pass leaves cutOnlyMode false, so the restore in initViews runs
                // applyCut again.
                if (activeGenerator != null) activeGenerator.cancel() else activeEditor?.cancel()
            } catch (error: Exception) {
                CrashLogger.error("ShortVideoEdit", "Tencent generation cancellation failed", error)
            }
        } finally {
            // The nested try and finally blocks let view cleanup and editor release proceed even
            // if cancellation or preview cleanup throws.
            generationJob?.cancel()
            try {
                try {
                    effectKit?.release()
                    videoCut?.release()
                    videoEditKit?.release()
                    effectKit = null
                    videoCut = null
                    videoEditKit = null
                    PlayerManagerKit.getInstance().stopPlay()
                    // Preview and play-state listeners are removed from the shared player so they
                    // do not refer to the destroyed views.
                    PlayerManagerKit.getInstance().removeAllPreviewListener()
                    PlayerManagerKit.getInstance().removeAllPlayStateListener()
                    activeEditor?.setThumbnailListener(null)
                    activeEditor?.setTXVideoPreviewListener(null)
                } catch (error: Exception) {
                    CrashLogger.error("ShortVideoEdit", "Tencent preview cleanup failed", error)
                }
            } finally {
                // Only a non-retained editor is detached and released, and only then are the
                // shared SDK state and configuration cleared.
                if (!retainForChanges) {
                    activeEditor?.let { VideoEditerSDK.getInstance().detachEditor(it) }
                    if (activeEditor != null) {
                        try {
                            activeEditor.release()
                        } catch (error: Exception) {
                            CrashLogger.error("ShortVideoEdit", "Tencent editor release failed", error)
                        }
                    }
                    VideoEditerSDK.getInstance().clear()
                    Config.getInstance().clearConfig()
                }
            }
        }
        // Dismisses any loading dialog left by the cover picker or a cancelled job.
        dismissFragmentLoading()
        super.onDestroyView()
    }

    companion object ArgsFactory {
        private const val ARG_VIDEO_PATH = "video_path"
        private const val ARG_RESULT_TARGET_DESTINATION_ID = "result_target_destination_id"
        private const val STATE_COVER_PATH = "selected_cover_path"

        /**
         * The result destination is put in only when given, so reading it back with a default of
         * -1 and the greater-than-zero filter treats a missing id, or 0, as none.
         */
        fun buildArgs(
            videoPath: String,
            resultTargetDestinationId: Int? = null,
            musicPath: String = "",
            musicName: String = "",
            musicDurationMs: Long = 0L,
            parentFlowId: String? = null
        ) = Bundle().apply {
            putString(ARG_VIDEO_PATH, videoPath)
            resultTargetDestinationId?.let { putInt(ARG_RESULT_TARGET_DESTINATION_ID, it) }
            putString("music_path", musicPath)
            putString("music_name", musicName)
            putLong("music_duration_ms", musicDurationMs)
            parentFlowId?.let { putString("parent_publish_flow_id", it) }
        }
    }

    private var allowBackPress = false
    /**
     * Source duration from the metadata, carried through retention.
     */
    private var mediaDurationMs = 0L
    /**
     * Last cutter range read by applyCut, in milliseconds.
     */
    internal var cutStartMs = 0L
    internal var cutEndMs = 0L
    /**
     * Rotation applied to the editor and compared with originalRotation to detect edits.
     */
    private var videoRotation = 0
    private var editsApplied = false
    /**
     * True once a processing pass succeeded; a restore then rebuilds a view instead of processing
     * again.
     */
    private var cutOnlyMode = false
    /**
     * Integer type of the effect view on screen, null while the edit view or the cutter is shown.
     */
    private var effectType: Int? = null
    /**
     * Zero means not yet captured; initCutView sets it on the first fresh open of the cutter.
     */
    private var originalDurationMs = 0L
    private var originalRotation = 0
    /**
     * Compared by identity in async callbacks to discard results from a replaced or released
     * editor.
     */
    internal var editor: TXVideoEditer? = null
    internal var videoCut: UGCKitVideoCut? = null
    private var videoEditKit: UGCKitVideoEdit? = null
    private var effectKit: UGCKitVideoEffect? = null
    private var generator: VideoGenerationSession? = null
    /**
     * An active job blocks cutting, effects, export and resumed playback.
     */
    internal var generationJob: Job? = null
    /**
     * Set only after a successful import and attach, or after a restore.
     */
    private var editorReady = false
    private var resumePlayback = true
    private var cancelDialog: Dialog? = null
    private var subtitleDialog: Dialog? = null
    internal var videoPath: String = ""
    private var coverPath: String = ""
    /**
     * One publish flow per fragment instance; it keys the initializer and the cover picker, and
     * its flowId goes to the publish screen.
     */
    private val videoCacheKey = SocialPublishLogger.createFlow("short_video")
    /**
     * Only a single selected image sets the cover; an empty or multiple selection is ignored.
     */
    internal val mediaPicker = ChatBackgroundController(
        this,
        onMediaSelected = { media ->
            media.singleOrNull()?.let { coverPath = it.path; ToastHelper.show(getString(StringIds.coverUpdated)) }
        },
        onError = {
            if (view != null) ToastHelper.showTyped(getString(StringIds.coverPickFailed), ToastType.Confirmation)
        },
        onLoadingChanged = { loading ->
            if (view != null) {
                // Cancelling the cover loading dialog only dismisses it.
                if (loading) showFragmentLoading(getString(StringIds.coverProcessing)) { dismissFragmentLoading() }
                else dismissFragmentLoading()
            }
        },
        publishFlow = videoCacheKey
    )
}
