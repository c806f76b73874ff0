/*
 * Runs the screen where a recorded short video gets a caption, location, visibility and optional
 * paid promotion, and is then published. initViews sets a draft id, wires listeners and observers,
 * decodes a preview, and finally restores the draft through a DraftSession. Only once that restore
 * sets awaitingPicker can publishing, Show Push, recharge handling and draft mirroring run.
 * publish walks named stages (validation, upload session, cover, cover upload, video upload,
 * server publish, local sync) and persists the draft after each upload, so a later attempt reuses
 * uploads already recorded in it. Recharge results come back through pickerLauncher or the back
 * stack's saved state, pass the order to the view model and start an automatic publish.
 */
package com.dx.show.ui.fragments

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import app.logging.CrashLogger
import app.logging.setDebouncedClickListener
import app.model.DraftKind
import app.model.PostVisibility
import app.model.PublishLocation
import app.publication.draft.DraftRecovery
import app.resources.AppResources
import app.resources.ResourceIds
import app.resources.ResourceIds2
import app.toast.ToastHelper
import app.toast.ToastHelper.showToast
import app.toast.ToastHelper.showMessage
import com.dx.show.R
import com.dx.show.app.core.base.BaseFragment
import com.dx.show.app.core.navigation.ConversationLocationResult
import com.dx.show.app.core.upload.UploadProgressListener
import com.dx.show.app.core.upload.UploadProgressTracker
import com.dx.show.app.core.util.AppParamConfigManager
import com.dx.show.app.core.util.BitmapDecoder
import com.dx.show.app.core.util.DraftSession
import com.dx.show.app.core.util.FirstFrameCache
import com.dx.show.app.core.util.MediaUploadManager
import com.dx.show.app.core.util.PermissionRequester
import com.dx.show.app.core.util.SocialPublishLogger as PublishAnalytics
import com.dx.show.app.core.util.DraftSession as PublishDraftStore
import com.dx.show.app.core.util.ShowPushEligibility
import com.dx.show.app.core.util.SocialPublishLogger
import com.dx.show.app.core.util.LongDurationChecker
import com.dx.show.app.core.util.toShortVideoDraft as toDraft
import com.dx.show.app.core.util.toShortVideoModel as toPublishState
import com.dx.show.app.core.util.toShortVideoDraft
import com.dx.show.app.core.util.toShortVideoModel
import com.dx.show.app.data.model.ToastType
import com.dx.show.app.data.model.entities.ImageUploadBizType
import com.dx.show.app.data.model.entities.MediaUploadSession
import com.dx.show.app.data.model.entities.UploadUsage
import com.dx.show.app.data.model.entities.UploadedMedia
import com.dx.show.app.data.model.entities.UserVideoVO
import com.dx.show.app.data.model.entities.sessionAccountKey
import com.dx.show.app.data.repository.AuthSessionManager
import com.dx.show.app.data.repository.UploadEventHub
import com.dx.show.app.data.repository.ContentRepository as ShortVideoRepository
import com.dx.show.app.viewmodel.ShortVideoPublishUiState
import com.dx.show.app.viewmodel.ShortVideoPublishViewModel
import com.dx.show.databinding.FragmentShortVideoPublishBinding
import com.dx.show.ui.activities.RechargePaymentActivity
import com.dx.show.ui.widgets.TuiEmojiInputPanelController
import app.model.PendingPublicationDraft as PublishDraft
import java.io.File
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import insets.WindowInsets as WindowInsetsState
import kotlinx.coroutines.withContext
import app.ui.dismissLoadingForFragment as hideLoading
import app.ui.showLoadingForFragment as showLoading

/**
 * Upper bound, applied with String.take, on how many UTF-16 chars of the caption become the
 * default upload title; for example, a 45-char caption keeps only its first 30.
 */
private const val DEFAULT_TITLE_LIMIT = 30

/**
 * Shared flags drive most paths here. awaitingPicker is reset to false in initViews and set true
 * only after restoreDraft has loaded the draft. attemptPublish, the Show Push click, the
 * discard-on-back path and PublishStateObserver's draft writes all wait on it.
 * isPublishInProgress, also read as isPublishing and isSaving, blocks back presses, preview taps
 * and a second publish while one is running.
 */
class ShortVideoPublishFragment : BaseFragment<ShortVideoPublishViewModel, FragmentShortVideoPublishBinding>() {
    /**
     * Bitmap currently shown in coverImage; decodePreviewFrame replaces it, and onDestroyView
     * recycles it, each only after the image view has dropped it.
     */
    private var coverBitmap: Bitmap? = null
    /**
     * Current preview decode; it is cancelled before each new decode so an older result cannot
     * overwrite a newer one.
     */
    private var decodeJob: Job? = null
    private var isPublishInProgress: Boolean = false
    /**
     * Set by restoreDraft; when no login account key exists it stays null, and awaitingPicker then
     * stays false, so publish is never reached.
     */
    internal var draft: DraftSession? = null
    /**
     * Set true once restoreDraft has loaded the draft; until then publishing, Show Push, recharge
     * results and the close-draft back path are held off.
     */
    private var awaitingPicker: Boolean = false
    /**
     * Job running the Show Push checkout; the click listener ignores taps while it is active.
     */
    private var uploadJob: Job? = null
    /**
     * A recharge result received before restoreDraft finished; restoreDraft hands it to
     * handlePickerResult and clears it.
     */
    private var pickerResult: ActivityResult? = null
    private var emojiPanelController: TuiEmojiInputPanelController? = null
    /**
     * Navigation bar inset from the event flow; used as the emoji container's bottom padding when
     * neither keyboard nor emoji panel is showing.
     */
    private var emojiPanelHeight = 0
    /**
     * IME height while the keyboard is visible, otherwise 0; read through imeBottom.
     */
    private var keyboardHeight = 0

    // A result that arrives while no recharge is awaited is kept for later handling.
    private val pickerLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (awaitingPicker) {
                // Once the draft is restored, the result is checked against the draft id and may
                // start an automatic publish.
                handleRechargeResult(result)
            } else {
                pickerResult = result
            }
        }

    /**
     * Created enabled and registered against the view lifecycle in initViews, so every system back
     * press while the view exists goes through handleBackPress.
     */
    private val paidDraftBackCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            handleBackPress()
        }
    }

    /**
     * Diagnostics flow for this screen; the helper classes read it through cacheHandle or
     * getCacheHandle().
     */
    private val analytics = SocialPublishLogger.createFlow("short_video")

    /**
     * Two inset sources feed the layout. The event flow gives the header's top padding and the
     * navigation bar height; the state flow gives keyboard visibility and height. Both end in
     * adjustLayoutForInput, so padding is always recomputed from the latest pair of values.
     */
    private fun bindKeyboardListeners() {
        collectEventFlow { insets ->
            applyHeaderPadding(requireBinding().layoutHeader, 0, insets.topInset)
            emojiPanelHeight = insets.bottomInset
            adjustLayoutForInput()
        }
        collectStateFlow { insets ->
            keyboardHeight = if (insets.isVisible) insets.height else 0
            // The controller is told first, so isPanelVisible and adjustImeBottom, which the
            // padding code reads next, already reflect this change.
            emojiPanelController?.onImeVisibilityChanged(
                insets.isVisible,
                insets.height
            )
            adjustLayoutForInput()
        }
    }

    /**
     * Builds the emoji input controller for the content field. Its layout callback recomputes
     * padding. Its lifecycle callback clicks subtitleText, which resolves to the same view as
     * tvPublish, so that callback runs the publish click listener.
     */
    private fun setupEmojiPanel() {
        emojiPanelController = TuiEmojiInputPanelController(
            requireActivity(),
            requireBinding().etContent,
            requireBinding().ivComposeEmoji,
            requireBinding().emojiPickerView,
            {
                adjustLayoutForInput()
            }
        ).apply {
            bindToLifecycle(viewLifecycleOwner) {
                requireBinding().subtitleText.performClick()
            }
            // Attached to the root view here; onDestroyView detaches it and drops the reference.
            attachHost(requireBinding().root)
        }
        requireBinding().emojiPickerView.setSendButtonText(AppResources.emojiPanelSendText)
    }

    private fun observeSavedState() {
        // Without a current back stack entry no location result is observed.
        val entry = findNavController().currentBackStackEntry ?: return
        val handle = entry.savedStateHandle
        // Collection restarts each time the view returns to STARTED and stops when it drops below
        // it.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // The picked location is applied once; the observer clears the key after handling it.
                LocationResultObserver(handle, this@ShortVideoPublishFragment).observe()
            }
        }
    }

    /**
     * Binds each ui state to the views; collectLatest abandons an unfinished binding when a newer
     * state arrives. PublishStateObserver also binds every state through applyViewState.
     */
    private fun observeLatestState() {
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.uiState.collectLatest { state ->
                    bindState(state)
                }
            }
        }
    }

    // Uses the trimmed content as title, falling back to the video file name.
    private fun buildDefaultTitle(state: ShortVideoPublishUiState): String {
        val trimmed = state.content.trim()
        if (trimmed.isNotBlank()) {
            // For example, "  Sunset at the pier  " trims to 20 chars and is kept whole, while a
            // 50-char caption is cut to its first 30.
            return trimmed.take(DEFAULT_TITLE_LIMIT)
        }
        val nameWithoutExtension = File(state.videoPath).nameWithoutExtension
        // For example, a path ending in clip01.mp4 gives clip01; a blank file name falls back to
        // short_video.
        return if (nameWithoutExtension.isBlank()) "short_video" else nameWithoutExtension
    }

    // Extracts a frame from the video and caches it as the default cover image.
    fun getCacheHandle(videoPath: String, cacheDir: File): File? {
        // A missing path or a directory is logged as video_unavailable and yields null before any
        // retriever exists.
        if (!File(videoPath).isFile) {
            analytics.logEvent(
                "default_cover_generation_failed",
                details = *arrayOf("reason" to "video_unavailable"),
            )
            return null
        }
        var retriever: MediaMetadataRetriever? = null
        var bitmap: Bitmap? = null
        return try {
            analytics.logInfo("default_cover_generation_started")
            // Created inside try so the finally block can release it even if setDataSource throws.
            retriever = MediaMetadataRetriever()
            retriever.setDataSource(videoPath)
            bitmap = BitmapDecoder.extractVideoFrame(retriever)
            if (bitmap == null) {
                analytics.logEvent(
                    "default_cover_generation_failed",
                    details = *arrayOf("reason" to "frame_unavailable"),
                )
                // This early return still passes through finally, so the retriever is released.
                return null
            }
            // Writes the frame into the cache directory and returns the cached file, or null when
            // caching fails; only a non-null file logs completion.
            FirstFrameCache.cacheFirstFrame(
                cacheDir,
                videoPath,
                bitmap,
                analytics,
            )?.also { coverFile ->
                analytics.logInfo(
                    "default_cover_generation_completed",
                    *SocialPublishLogger.buildFileInfo(coverFile.absolutePath),
                )
            }
        } catch (e: CancellationException) {
            // Coroutine cancellation is passed on rather than logged as a generation failure.
            throw e
        } catch (e: Exception) {
            analytics.logError(
                "default_cover_generation_failed",
                e,
                "reason" to "exception",
            )
            null
        } finally {
            // Recycled once the frame has been written to the cache; callers receive the file,
            // never this bitmap.
            bitmap?.recycle()
            retriever?.let { metadataRetriever ->
                try {
                    // A failing release is only logged and does not change the returned file.
                    metadataRetriever.release()
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    analytics.logError("default_cover_retriever_release_failed", e)
                }
            }
        }
    }

    /**
     * Checks run in order and the first match wins. A running publish swallows the press. A
     * pending promotion order keeps the user here with a toast. A visible emoji panel is closed.
     * Before the draft is restored, the screen just closes. Otherwise the draft session is closed
     * and then the screen is left.
     */
    fun handleBackPress() {
        if (isPublishInProgress) return
        if (viewModel.uiState.value.promotionOrderId != null) {
            ToastHelper.showToast(
                getString(ResourceIds2.publishPromotionPending),
                ToastType.Confirmation,
            )
            return
        }
        val controller = emojiPanelController
        if (controller != null && controller.isPanelVisible()) {
            emojiPanelController?.hidePanel()
            return
        }
        if (!awaitingPicker) {
            // No draft session has been restored yet, so there is nothing to close first.
            navigateUp()
            return
        }
        // Discard the pending publication draft before leaving.
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                // close runs before leaving; isAttached navigates up only if the fragment is still
                // added when close returns.
                draft?.close()
                isAttached()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // On failure the screen stays open and a toast is shown, so the user can try
                // again.
                CrashLogger.error("ShortVideoPublish", "Discard publication draft failed", e)
                ToastHelper.showToast(
                    getString(ResourceIds2.discardDraftFailed),
                    ToastType.Confirmation,
                )
            }
        }
    }

    /**
     * Accepts a result only when its publication_draft_id equals the current draft's id, the code
     * is RESULT_OK and the paid order id is positive; a missing order id reads as 0 and is
     * rejected. For example, RESULT_OK with order 1024 passes 1024 and the product name to
     * updateProduct, and a true return starts an automatic publish.
     */
    fun handleRechargeResult(result: ActivityResult) {
        val data = result.data ?: return
        if (data.getStringExtra("publication_draft_id") != draft?.id) return
        val orderId = data.getLongExtra("recharge_paid_order_id", 0L)
        if (result.resultCode == Activity.RESULT_OK && orderId > 0L) {
            if (viewModel.updateProduct(
                    orderId = orderId, productName = data.getStringExtra("recharge_product_name").orEmpty()
                )
            ) {
                attemptPublish(automatic = true)
            }
        }
    }

    /**
     * Wires every tap on the screen; all of them except the text watcher use debounced listeners.
     */
    fun bindClickListeners() {
        requireBinding().ivBack.setDebouncedClickListener { handleBackPress() }
        requireBinding().layoutVideoPreview.setDebouncedClickListener {
            val path = viewModel.uiState.value.videoPath
            // Opening the preview is blocked while a publish runs and when no video path is set.
            if (!isSaving && path.isNotBlank()) {
                findNavController().navigate(
                    ResourceIds.conversationMediaPreview,
                    ConversationMediaPreviewFragment.createMediaBundle(
                        mediaPath = path, mediaType = "video",
                    ),
                )
            }
        }
        requireBinding().etContent.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // Each edit sends the full text to the view model; bindState skips setText when
                // the text already matches, so this round trip does not loop.
                viewModel.setContent(s?.toString().orEmpty())
            }
        })
        requireBinding().layoutLocation.setDebouncedClickListener {
            analytics.logInfo("location_clicked")
            // While isShowEnabled() returns true, the location picker is refused with a toast and
            // no permission is requested.
            if (AppParamConfigManager.isShowEnabled()) {
                analytics.logInfo("location_blocked", "reason" to "sdk_access_policy")
                ToastHelper.showToast(
                    getString(ResourceIds2.locationAccessBlocked),
                    ToastType.Confirmation,
                )
                return@setDebouncedClickListener
            }
            analytics.logInfo("location_permission_check_started")
            // PermissionEventLogger receives the permission events and LocationPickerNavigator
            // runs on grant.
            PermissionRequester.requestLocation(
                fragment = this,
                onEvent = PermissionEventLogger(this),
                onGranted = LocationPickerNavigator(this),
            )
        }
        requireBinding().layoutMention.setDebouncedClickListener {
            ToastHelper.showToast(
                getString(ResourceIds2.mentionUnavailable),
                ToastType.Confirmation,
            )
        }
        requireBinding().layoutShowPush.setDebouncedClickListener {
            // Guards in order: draft not yet restored, a checkout job still running, not eligible,
            // non-public visibility, promotion already ordered.
            if (!awaitingPicker) return@setDebouncedClickListener
            if (uploadJob?.isActive == true) return@setDebouncedClickListener
            if (!ShowPushEligibility.canUseShowPush()) return@setDebouncedClickListener
            val state = viewModel.uiState.value
            if (state.visibility != PostVisibility.PUBLIC) {
                ToastHelper.showToast(
                    getString(ResourceIds2.showPushRequiresPublic),
                    ToastType.Confirmation,
                )
                return@setDebouncedClickListener
            }
            if (state.promotionOrderId != null) {
                ToastHelper.showToast(
                    getString(ResourceIds2.publishPromotionPending),
                    ToastType.Confirmation,
                )
                return@setDebouncedClickListener
            }
            // Stored so the isActive guard above can reject repeated taps while the checkout runs.
            uploadJob = viewLifecycleOwner.lifecycleScope.launch {
                requestShowPush(state)
            }
        }
        requireBinding().tvVisibilityPublic.setDebouncedClickListener {
            // Visibility changes go through the view model; bindVisibility restyles the three
            // buttons when the new state arrives.
            viewModel.setVisibility(PostVisibility.PUBLIC)
        }
        requireBinding().tvVisibilityFriend.setDebouncedClickListener {
            viewModel.setVisibility(PostVisibility.FRIEND)
        }
        requireBinding().tvVisibilityPrivate.setDebouncedClickListener {
            viewModel.setVisibility(PostVisibility.PRIVATE)
        }
        requireBinding().tvPublish.setDebouncedClickListener {
            attemptPublish()
        }
    }

    /**
     * Opens the draft session for this id and loads the draft in a coroutine.
     * shouldRestorePickerDraft is true when the view model held a different draft id, so a view
     * re-created over the same view model keeps its in-memory edits instead of reloading. Without
     * a login account key the method returns early and the screen cannot publish.
     */
    fun restoreDraft(restoreDraftId: String, shouldRestorePickerDraft: Boolean) {
        val accountKey = AuthSessionManager.loginResult?.sessionAccountKey() ?: return
        val restoredDraft = DraftSession(requireContext(), accountKey, restoreDraftId, viewLifecycleOwner.lifecycleScope)
        // Assigned before the load starts so back-press discard and publish can reach the session.
        draft = restoredDraft
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                val restoredShortVideo = DraftRecovery.restoreDraft(
                    args = arguments,
                    accountKey = accountKey,
                    kind = DraftKind.SHORT_VIDEO,
                    load = { restoredDraft.loadDraft(DraftKind.SHORT_VIDEO) },
                )
                // A stored draft that already has a published content id was published earlier;
                // the screen closes instead of publishing it again.
                val restoredDraftConsumed = !restoredShortVideo?.publishedContentId.isNullOrBlank()
                if (restoredDraftConsumed) {
                    isAttached()
                    return@launch
                }
                if (shouldRestorePickerDraft && restoredShortVideo != null) {
                    // The loaded draft replaces the view model state, and decodePreviewFrame runs
                    // again for its files.
                    viewModel.restore(restoredShortVideo.toShortVideoModel())
                    publishDraft()
                }
                // From here on, publishing, Show Push, recharge results and draft mirroring are
                // allowed.
                awaitingPicker = true
                val restoredUiState = viewModel.uiState.value
                // The current state is written to the draft once here; after this,
                // PublishStateObserver writes each new state because awaitingPicker is now true.
                restoredDraft.emitState(restoredUiState.toShortVideoDraft())
                clearDraft()
                // A recharge result that arrived during loading is handled now that the flag lets
                // it through.
                pickerResult?.let {
                    pickerResult = null
                    handlePickerResult(it)
                }
                if (shouldRestorePickerDraft) {
                    // Order and payment recovery runs only when the arguments carry
                    // recover_publication_draft set to true.
                    val pendingDraft = if (arguments?.getBoolean(ARG_RECOVER_DRAFT) == true) restoredShortVideo else null
                    val failedPaidOrderId = pendingDraft?.promotionOrderId
                    // An already paid promotion order means only the publish was left undone, so
                    // attemptPublish is retried automatically.
                    if (failedPaidOrderId != null) {
                        requestUpload(true)
                        return@launch
                    }
                    val paymentDraft = pendingDraft?.payment ?: return@launch
                    // A payment the user had started is reopened with its saved order details; the
                    // result comes back through pickerLauncher, which now handles it directly.
                    if (paymentDraft.paymentClicked) {
                        pickerLauncher.launch(
                            RechargePaymentActivity.buildIntent(
                                context = requireContext(),
                                productId = paymentDraft.productId,
                                price = paymentDraft.price,
                                requestNo = paymentDraft.requestNo,
                                channelId = paymentDraft.channelId,
                                orderNo = paymentDraft.orderNo,
                                orderRequested = true,
                                productName = paymentDraft.productName,
                                draftId = restoreDraftId,
                                draftAccountKey = accountKey,
                                recoveredPayment = paymentDraft,
                            )
                        )
                    }
                }
            } catch (cause: CancellationException) {
                throw cause
            } catch (cause: Exception) {
                // Any load failure is logged and shown, using the exception's message when it has
                // one, and then the screen closes.
                CrashLogger.error(
                    "ShortVideoPublish",
                    "Restore publication draft failed",
                    cause,
                )
                ToastHelper.show(
                    cause.message ?: getString(ResourceIds2.draft_checkout_failed_toast),
                    ToastType.Confirmation,
                )
                isAttached()
            }
        }
    }

    fun decodePreviewFrame() {
        // State and cache directory are read on the main thread before the switch to IO.
        // PreviewBitmapLoader then picks the cover file, a cached first frame or a new frame from
        // the video.
        val uiState = viewModel.uiState.value
        val localCacheDir = requireContext().cacheDir
        // Only the most recent decode may update the cover.
        decodeJob?.cancel()
        decodeJob = viewLifecycleOwner.lifecycleScope.launch {
            var decodeSource = "video_frame"
            var videoPath: String? = null
            val bitmap = withContext(Dispatchers.IO) {
                decodePreviewBitmap(uiState, localCacheDir) { source, path ->
                    decodeSource = source
                    videoPath = path
                }
            }
            if (bitmap != null) {
                // The view drops its bitmap before the old one is recycled, so it never draws a
                // recycled bitmap.
                requireBinding().coverImage.setImageDrawable(null)
                coverBitmap?.recycle()
                coverBitmap = bitmap
                requireBinding().coverImage.setImageBitmap(bitmap)
                // The path is the file the bitmap came from, either the cover file or the cached
                // frame, and is saved as the cover path. If a frame could not be cached, the cover
                // path is left unchanged.
                videoPath?.let(viewModel::setCoverPath)
            }
            // Logged even when nothing was decoded; in that case the previous cover stays on
            // screen.
            cacheHandle.logInfo(
                "publish_preview_decode_completed",
                "source" to decodeSource,
                "hasBitmap" to (bitmap != null),
            )
        }
    }

    fun observeViewState() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Runs PublishStateObserver only while the view is at least STARTED.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                collectUiState()
            }
        }
    }

    // ── Show Push Observations ──────────────────────────────────────────────────

    fun observePaidOrder() {
        val backStackEntry = findNavController().currentBackStackEntry ?: return
        // Each order id posted under show_push_paid_order_id is passed, with the product name from
        // the same handle, to updateProduct; a true return starts an automatic publish.
        backStackEntry.savedStateHandle.getLiveData<Long>("show_push_paid_order_id").observe(viewLifecycleOwner) { orderId ->
            val productName = backStackEntry.savedStateHandle.get<String>("show_push_paid_product_name").orEmpty()
            if (viewModel.updateProduct(orderId, productName)) {
                requestUpload(true)
            }
        }
    }

    fun observeShowPushState() {
        val providerView = requireBinding().layoutShowPush
        val isEnabled = ShowPushEligibility.canUseShowPush()
        // Visibility is set once from current eligibility, then kept in step by the collectors
        // while the view is STARTED.
        providerView.visibility = if (isEnabled) View.VISIBLE else View.GONE
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                collectShowPushState()
            }
        }
    }

    // ── Publish Handling ────────────────────────────────────────────────────────

    fun initPublishData() {
        // Missing arguments become empty strings.
        val videoPath = arguments?.getString(ARG_VIDEO_PATH) ?: ""
        val coverPath = arguments?.getString(ARG_COVER_PATH) ?: ""
        val draftId = arguments?.getString(ARG_DRAFT_ID) ?: ""
        // setDraft runs only when the view model holds a different draft id. When the ids already
        // match, as after a view re-creation over the same view model, the edited state is kept
        // instead of being reset from the arguments.
        if (viewModel.uiState.value.draftId != draftId) {
            viewModel.setDraft(videoPath, coverPath, draftId)
        }
    }

    /**
     * Keyboard height as used by the padding code; 0 while the keyboard is hidden.
     */
    private val imeBottom: Int get() = keyboardHeight


    /**
     * Maps one ui state onto the views; called by both state collectors.
     */
    fun bindState(state: ShortVideoPublishUiState) {
        binding.apply {
            // Three cases: no promotion order, an order with a product name (formatted into the
            // text), or an order without one.
            hintText.text = when {
                state.promotionOrderId == null -> getString(R.string.resource_lower_ye)
                state.promotionProductName.isNotBlank() ->
                    getString(R.string.resource_lower_kh, state.promotionProductName)
                else -> getString(R.string.resource_lower_jh)
            }
            // Only differing text is written, which keeps the user's cursor and stops the
            // TextWatcher round trip from looping.
            if (contentInput.text?.toString() != state.content) {
                contentInput.setText(state.content)
                // After an external change the cursor goes to the end of the text.
                contentInput.setSelection(state.content.length)
            }
            bindLocation(state.location)
            bindVisibility(state.visibility)
            layoutVideoPreview.isVisible = state.videoPath.isNotBlank()
        }
    }

    /**
     * Each of the three buttons is paired with whether it matches visibility; the match gets the
     * active background and text colour, and the rest get the inactive ones.
     */
    fun bindVisibility(visibility: PostVisibility) {
        val activeBackground = R.drawable.resource_upper_v
        val inactiveBackground = R.drawable.resource_upper_w
        val activeText = R.color.color_upper_f
        val inactiveText = R.color.color_lower_h
        listOf(
            binding.actionText to (visibility == PostVisibility.PUBLIC),
            binding.statusText to (visibility == PostVisibility.FRIEND),
            binding.tagText to (visibility == PostVisibility.PRIVATE)
        ).forEach { (view, selected) ->
            view.setBackgroundResource(if (selected) activeBackground else inactiveBackground)
            view.setTextColor(requireContext().getColor(if (selected) activeText else inactiveText))
        }
    }

    /**
     * automatic marks publishes started by a recharge result or order recovery instead of a tap;
     * it is only logged.
     */
    fun attemptPublish(automatic: Boolean = false) {
        // Silently ignored while a publish runs or before the draft is restored.
        if (isPublishInProgress || !awaitingPicker) return
        val state = viewModel.uiState.value
        analytics.logInfo(
            "publish_clicked",
            "automatic" to automatic,
            "hasVideo" to state.videoPath.isNotBlank(),
            "hasCover" to state.coverPath.isNotBlank(),
            "hasContent" to state.content.isNotBlank()
        )
        if (state.videoPath.isBlank()) {
            analytics.logInfo("publish_blocked", "reason" to "empty_video")
            ToastHelper.showToast(getString(R.string.resource_lower_we), ToastType.Confirmation)
            return
        }
        // A paid promotion needs public visibility; otherwise the publish stops with a toast.
        if (state.promotionOrderId != null && state.visibility != PostVisibility.PUBLIC) {
            ToastHelper.showToast(getString(R.string.resource_lower_ih), ToastType.Confirmation)
            return
        }
        // Hands the snapshot to publish, which persists it and re-reads the stored draft before
        // uploading.
        publishDraft(state)
    }

    fun bindLocation(location: PublishLocation?) {
        // Null shows the placeholder text and colour; otherwise the city name in the active
        // colour.
        if (location == null) {
            binding.titleText.text = getString(R.string.resource_lower_fe)
            binding.titleText.setTextColor(requireContext().getColor(R.color.color_lower_e))
        } else {
            binding.titleText.text = location.cityName
            binding.titleText.setTextColor(requireContext().getColor(R.color.color_upper_k))
        }
    }

    override fun initViews(savedInstanceState: Bundle?) {
        // A draft id is generated once and stored in the arguments so it survives recreation
        val draftId = arguments?.getString("publication_draft_id").orEmpty().ifBlank {
            UUID.randomUUID().toString().also { newId ->
                val args = arguments ?: Bundle()
                args.putString("publication_draft_id", newId)
                arguments = args
            }
        }
        // Compared before initPublishData, which calls setDraft with this id when the two differ;
        // the result tells restoreDraft whether to load the saved draft into the view model.
        val draftChanged = viewModel.uiState.value.draftId != draftId
        // Reset so nothing publishes or writes the draft until restoreDraft finishes loading.
        awaitingPicker = false
        initPublishData()
        val state = viewModel.uiState.value
        analytics.logInfo(
            "composer_opened",
            "manufacturer" to Build.MANUFACTURER,
            "model" to Build.MODEL,
            "sdk" to Build.VERSION.SDK_INT,
            "android" to Build.VERSION.RELEASE,
            "restored" to (savedInstanceState != null),
            "parentFlow" to arguments?.getString("parent_publish_flow_id"),
            "hasVideo" to state.videoPath.isNotBlank(),
            "hasCover" to state.coverPath.isNotBlank()
        )
        analytics.logStage(requireContext(), "composer_open")
        bindClickListeners()
        setupEmojiPanel()
        // Bound to the view lifecycle, so the callback is removed along with the view.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, paidDraftBackCallback)
        observeViewState()
        observeShowPushState()
        observeSavedState()
        observeLatestState()
        bindKeyboardListeners()
        // Decodes with the state present now; restoreDraft decodes again if it replaces that
        // state.
        decodePreviewFrame()
        // Called last, so listeners and observers are in place before loading completes.
        restoreDraft(draftId, draftChanged)
    }

    fun setLocationVisible(isVisible: Boolean) {
        binding.layoutLocation.isVisible = isVisible
    }

    /**
     * A non-blank cover path that points to an existing file wins. Otherwise CoverFileResolver
     * tries the cached first frame, then a newly extracted one. A null result throws
     * IllegalStateException with the localized message; publish reports that as a failure at stage
     * cover_prepare and shows the message as a toast.
     */
    suspend fun resolveCoverFile(state: ShortVideoPublishUiState): File {
        val customCover = state.coverPath.takeIf { it.isNotBlank() }?.let { File(it) }?.takeIf { it.isFile }
        if (customCover != null) {
            analytics.logInfo(
                "cover_source_selected",
                "source" to "custom",
                *SocialPublishLogger.buildFileInfo(customCover.absolutePath)
            )
            return customCover
        }
        analytics.logInfo("cover_source_selected", "source" to "video_first_frame")
        val cacheRoot = requireContext().cacheDir
        return withContext(Dispatchers.IO) {
            checkNotNull(CoverFileResolver(cacheRoot, state, this@ShortVideoPublishFragment).resolve()) {
                getString(R.string.publish_cover_prepare_failed)
            }
        }
    }

    suspend fun uploadCover(
        publishState: ShortVideoPublishUiState,
        coverFile: File,
        progressListener: UploadProgressListener,
        batchSession: MediaUploadSession
    ): UploadedMedia = withContext(Dispatchers.IO) {
        // Uploads on IO as a VIDEO_COVER image within the batch session; the title comes from
        // buildDefaultTitle and the description is the raw caption.
        MediaUploadManager.uploadImage(
            context = requireContext(),
            filePath = coverFile.absolutePath,
            title = resolveTitleFor(publishState),
            description = publishState.content,
            imageType = "cover",
            onProgress = progressListener,
            diagnostics = analytics,
            bizType = ImageUploadBizType.VIDEO_COVER,
            uploadSession = batchSession
        )
    }

    /**
     * For example, with a navigation bar inset of 48, the keyboard hidden and the panel closed,
     * the emoji container gets 48 of bottom padding. Once the keyboard is up or the panel opens it
     * gets 0, and the root takes the IME inset, possibly adjusted by the controller.
     */
    fun applyNavigationBarPadding() {
        val controller = emojiPanelController
        applyBottomInset(
            if (controller != null && controller.isPanelVisible() || imeBottom > 0) 0 else emojiPanelHeight,
            binding.emojiAreaContainer,
            0
        )
        controller?.applyPanelPadding(emojiPanelHeight)
        applyKeyboardInset(
            controller?.adjustImeBottom(imeBottom) ?: imeBottom,
            view = binding.root,
            extraBottom = 0
        )
    }

    companion object {
        /**
         * Argument keys; createArguments writes the same strings directly.
         */
        private const val ARG_VIDEO_PATH = "video_path"
        private const val ARG_COVER_PATH = "cover_path"
        private const val ARG_DRAFT_ID = "publication_draft_id"
        private const val ARG_RECOVER_DRAFT = "recover_publication_draft"

        /**
         * Each call gives the screen a fresh random draft id, which initViews then keeps across
         * re-creation.
         */
        fun createArguments(
            videoPath: String,
            coverPath: String = "",
            parentFlowId: String? = null
        ): Bundle = Bundle().apply {
            putString("publication_draft_id", UUID.randomUUID().toString())
            putString("video_path", videoPath)
            putString("cover_path", coverPath)
            parentFlowId?.let { putString("parent_publish_flow_id", it) }
        }

        /**
         * Builds the base arguments from the draft's paths, then DraftRecovery adds the saved
         * draft and account key.
         */
        fun createArgumentsFromDraft(draft: PublishDraft, accountKey: String): Bundle =
            DraftRecovery.putDraftIntoArgs(createArguments(draft.videoPath, draft.coverPath), draft, accountKey)
    }

    /**
     * Cancelled and cleared in onDestroyView.
     */
    private var backgroundJob: Job? = null
    private var counter: Int = 0

    /**
     * Runs the whole publish in the view's lifecycle scope, so destroying the view cancels it.
     * stage records how far it got, for diagnostics. After each upload the draft is persisted, so
     * a later attempt starts from the stored state and reuses any cover or video already recorded
     * there.
     */
    fun publish(state: ShortVideoPublishUiState) {
        viewLifecycleOwner.lifecycleScope.launch {
            // Checked inside the coroutine as well; attemptPublish checks the same flag before
            // calling.
            if (isPublishing) return@launch
            isPublishing = true
            val startedAt = SystemClock.elapsedRealtime()
            // Reported with the failure and cancellation events
            var stage = "validation"
            // Set once the server returns an id; from then on failed() treats the publish as done.
            var createdVideo: UserVideoVO? = null
            try {
                showLoading(getString(R.string.publish_preparing), progress = 0)
                // Throws IllegalStateException when no draft session exists; that is reported
                // through failed() at stage validation.
                val store: PublishDraftStore = checkNotNull(draft)
                // Persisting returns the stored draft, and that stored version is used from here
                // on instead of the passed state.
                val savedDraft = store.persistState(state.toDraft())
                if (savedDraft.publishedContentId.isNotBlank()) {
                    hideLoading()
                    navigateBack()
                    return@launch
                }
                // The view model adopts the stored draft, so the screen matches what is about to
                // be uploaded.
                val restoredState = savedDraft.toPublishState()
                viewModel.restore(restoredState)
                analytics.track(
                    "publish_started",
                    "visibility" to restoredState.visibility,
                    "hasLocation" to (restoredState.location != null),
                    "hasCover" to restoredState.coverPath.isNotBlank(),
                    *PublishAnalytics.buildFileInfo(restoredState.videoPath)
                )
                // Media metadata is read off the main thread.
                val mediaInfo = withContext(Dispatchers.IO) {
                    LoadUploadDetailsLambda(restoredState)()
                }
                analytics.track(
                    "media_checked",
                    "width" to mediaInfo.width,
                    "height" to mediaInfo.height,
                    "durationMs" to mediaInfo.durationMs,
                    "rotationDegrees" to mediaInfo.rotationDegrees,
                    "colorTransfer" to mediaInfo.colorTransfer,
                    "metadataBytes" to mediaInfo.sizeBytes
                )
                // A video judged too long stops here with a toast; finally still clears the
                // publishing flag.
                if (LongDurationChecker.isLongDuration(mediaInfo.durationMs?.toLong())) {
                    analytics.track(
                        "publish_blocked",
                        "reason" to "video_duration",
                        "durationMs" to mediaInfo.durationMs,
                        "maxDurationMs" to 300000L,
                        "costMs" to SystemClock.elapsedRealtime() - startedAt
                    )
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

                stage = "upload_provider"
                // ensureSession receives the session saved in the draft, if any; the result is
                // persisted at once so a retry works within it.
                val uploadSession = MediaUploadManager.ensureSession(restoredState.uploadSession)
                viewModel.setUploadSession(uploadSession)
                store.persistState(viewModel.uiState.value.toDraft())

                stage = "cover_prepare"
                val coverFile = checkNotNull(prepareCoverFile(restoredState)) {
                    getString(R.string.publish_cover_prepare_failed)
                }
                viewModel.setCoverPath(coverFile.absolutePath)
                // Decodes the preview again so it shows the cover that will be uploaded.
                updateCoverPreview()
                // Only existing files count. For example, a 200,000-byte cover and a
                // 9,800,000-byte video give 10,000,000; a missing video would leave 200,000.
                val totalBytes = listOf(coverFile, videoFile).filter { it.isFile }.sumOf { it.length() }
                val viewScope = viewLifecycleOwner.lifecycleScope
                // Progress callbacks may come from an IO thread; each one launches the loading
                // update in the view scope.
                val progressTracker = UploadProgressTracker(totalBytes) { progress ->
                    viewScope.launch {
                        showLoading(getString(R.string.publish_preparing), progress = progress)
                    }
                }
                progressTracker.reset()

                stage = "cover_upload"
                val coverUploadStartedAt = SystemClock.elapsedRealtime()
                analytics.track(
                    "cover_upload_started",
                    *PublishAnalytics.buildFileInfo(coverFile.absolutePath)
                )
                // A cover upload stored in the draft by an earlier attempt is reused instead of
                // uploading again.
                val coverMedia = restoredState.uploadedCover ?: uploadCover(
                    restoredState,
                    coverFile,
                    progressTracker.createStageListener(coverFile.length()),
                    uploadSession
                )
                // Checked against this session and image usage, including a reused result.
                MediaUploadManager.validateUploadResult(coverMedia, uploadSession, UploadUsage.IMAGE)
                viewModel.setUploadedCover(coverMedia)
                // Saved to the draft so a retry after a later failure skips this upload.
                store.persistState(viewModel.uiState.value.toDraft())
                val coverUrl = coverMedia.mediaUrl
                if (coverUrl.isBlank()) {
                    error(getString(R.string.publish_cover_upload_failed))
                }
                // Counts the cover's bytes toward overall progress before the video stage begins.
                progressTracker.addStageBytes(coverFile.length())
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
                // Same reuse rule as the cover; a new upload runs on IO and is given the cover
                // URL.
                val videoMedia = restoredState.uploadedVideo ?: withContext(Dispatchers.IO) {
                    uploadVideo(restoredState, progressTracker, videoFile, coverUrl, uploadSession)
                }
                MediaUploadManager.validateUploadResult(videoMedia, uploadSession, UploadUsage.SHORT_VIDEO)
                viewModel.setUploadedVideo(videoMedia)
                store.persistState(viewModel.uiState.value.toDraft())
                progressTracker.addStageBytes(videoFile.length())
                // A blank media id fails with the localized publish_failed message.
                if (videoMedia.mediaId.isBlank()) {
                    error(getString(R.string.publish_failed))
                }
                analytics.track(
                    "video_upload_completed",
                    "urlPresent" to true,
                    "durationMs" to SystemClock.elapsedRealtime() - videoUploadStartedAt
                )
                viewModel.setUploadedMediaId(videoMedia.mediaId)
                val location = restoredState.location

                stage = "server_publish"
                val serverPublishStartedAt = SystemClock.elapsedRealtime()
                analytics.track("server_publish_started")
                // Session validity is checked again just before the server call.
                MediaUploadManager.validateSession(uploadSession)
                val video = ShortVideoRepository.publishShortVideo(
                    description = restoredState.content,
                    mediaId = videoMedia.mediaId,
                    coverUrl = coverUrl,
                    coverTencentFileId = coverMedia.tencentFileId,
                    durationMs = mediaInfo.durationMs,
                    width = mediaInfo.width,
                    height = mediaInfo.height,
                    sizeBytes = mediaInfo.sizeBytes,
                    latitude = location?.latitude,
                    longitude = location?.longitude,
                    locationName = location?.address ?: "",
                    visibility = restoredState.visibility.code,
                    promotionOrderId = restoredState.promotionOrderId
                )
                // A null id fails here while createdVideo is still null, so failed() shows an
                // error rather than success.
                check(video.id != null) { getString(R.string.publish_failed) }
                createdVideo = video
                // Commits the draft with the server id; this method and restoreDraft both leave
                // the screen when a stored draft carries a published content id.
                store.commit(video.id.toString())
                hideLoading()
                analytics.track(
                    "server_publish_completed",
                    "durationMs" to SystemClock.elapsedRealtime() - serverPublishStartedAt
                )
                val localSyncStartedAt = SystemClock.elapsedRealtime()
                UploadEventHub.postVisibilityChanged(restoredState.visibility.code)
                analytics.track(
                    "local_sync_completed",
                    "durationMs" to SystemClock.elapsedRealtime() - localSyncStartedAt
                )
                analytics.track(
                    "publish_completed",
                    "durationMs" to SystemClock.elapsedRealtime() - startedAt
                )
                val context = requireContext()

                stage = "local_sync"
                analytics.flush(context, "publish_completed", 0L)
                withContext(Dispatchers.IO) {
                    // Local sync runs after publish_completed is logged and flushed; an exception
                    // here still ends in the success message because createdVideo is set.
                    syncPublishedVideo(restoredState, uploadSession, coverFile)
                }
                // The draft session is closed only after every stage has completed.
                store.close()
                hideLoading()
                showMessage(getString(R.string.publish_success))
                navigateBack()
            } catch (e: CancellationException) {
                // Cancellation, including the view being destroyed, is logged with the current
                // stage and then rethrown.
                cancelled(stage, startedAt)
                throw e
            } catch (e: Exception) {
                failed(e, stage, startedAt, createdVideo)
            } finally {
                // Cleared on every exit path, including the early returns, so a later attempt can
                // start.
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
        // Context is null once the fragment is detached, and then the flush is skipped.
        context?.let { context ->
            analytics.flush(context, "publish_cancelled", 0L)
        }
        hideLoading()
    }

    /**
     * Logs the failure with its stage and elapsed time, then either reports success or shows the
     * exception's message. The messages given to checkNotNull, check and error in publish are
     * localized strings, so the user sees them as written.
     */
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
            showToast(throwable.message ?: getString(R.string.publish_failed), ToastType.Confirmation)
        }
    }

    /**
     * Order matters: the image view drops the bitmap before it is recycled, and the emoji
     * controller is detached before super tears down the view.
     */
    override fun onDestroyView() {
        backgroundJob?.cancel()
        backgroundJob = null
        analytics.track("composer_view_destroyed")
        context?.let { context ->
            analytics.flush(context, "composer_view_destroyed", 0L)
        }
        binding.coverImage.setImageDrawable(null)
        coverBitmap?.recycle()
        coverBitmap = null
        emojiPanelController?.detach()
        emojiPanelController = null
        super.onDestroyView()
    }

    /** The publish flow's diagnostics, as the helpers of this screen read it. */
    @get:JvmName("cacheHandle")
    internal val cacheHandle: SocialPublishLogger.PublishFlow get() = analytics

    /**
     * Returns the same flow as cacheHandle; that property's getter has its JVM name set so it does
     * not clash with this function's signature.
     */
    internal fun getCacheHandle(): SocialPublishLogger.PublishFlow = analytics

    /**
     * Alias that reads and writes isPublishInProgress.
     */
    private var isPublishing: Boolean
        get() = isPublishInProgress
        set(value) { isPublishInProgress = value }

    /**
     * Read-only alias of the same publishing flag, used by the preview tap.
     */
    private val isSaving: Boolean get() = isPublishInProgress

    private val isAwaitingPicker: Boolean get() = awaitingPicker

    // Leaves the screen once the draft is done with (published, discarded or not restorable).
    internal fun isAttached() {
        // isAdded prevents navigation from a fragment that was detached before a coroutine
        // finished.
        if (isAdded) navigateUp()
    }

    private fun navigateBack() {
        navigateUp()
    }

    internal fun dispatchActivityResult(destinationId: Int, args: Bundle) = navigateTo(destinationId, args)

    private suspend fun requestShowPush(state: ShortVideoPublishUiState) = RecoverableCheckoutTask(this, state)()

    /**
     * Sends automatic retries through attemptPublish, so its guards still apply.
     */
    private fun requestUpload(automatic: Boolean) = attemptPublish(automatic)

    private fun publishDraft(state: ShortVideoPublishUiState) = publish(state)

    // A restored draft brings its own video and cover, so the preview is decoded again.
    private fun publishDraft() = decodePreviewFrame()

    /**
     * Only logs draft_restored; nothing is cleared.
     */
    private fun clearDraft() = analytics.logInfo("draft_restored")

    /**
     * Handles a stashed result exactly like a live one.
     */
    private fun handlePickerResult(result: ActivityResult) = handleRechargeResult(result)

    private fun applyViewState(state: ShortVideoPublishUiState) = bindState(state)

    /**
     * Shows or hides the location row; PublishFlagObserver passes the negated flag.
     */
    private fun applyKeyboardVisible(visible: Boolean) = setLocationVisible(visible)

    /**
     * Extracts a new first frame and caches it, returning the cached file or null.
     */
    private fun resolveCacheFileFor(videoPath: String, cacheDir: File): File? = getCacheHandle(videoPath, cacheDir)

    private suspend fun prepareCoverFile(state: ShortVideoPublishUiState): File? = resolveCoverFile(state)

    private fun updateCoverPreview() = decodePreviewFrame()

    private suspend fun uploadVideo(
        state: ShortVideoPublishUiState,
        tracker: UploadProgressTracker,
        file: File,
        coverUrl: String,
        session: MediaUploadSession
    ): UploadedMedia = UploadMediaTask(this, state, tracker, file, coverUrl, session)()

    private suspend fun syncPublishedVideo(state: ShortVideoPublishUiState, session: MediaUploadSession, coverFile: File) =
        UploadSelectedMediaLambda(this, state, session, coverFile)()

    internal fun resolveTitleFor(state: ShortVideoPublishUiState): String = buildDefaultTitle(state)

    private fun adjustLayoutForInput() = applyNavigationBarPadding()

    private fun applyBottomInset(bottom: Int, view: View, basePadding: Int) =
        applyNavigationBarPadding(bottom, view, basePadding)

    private fun applyKeyboardInset(imeBottom: Int, view: View, extraBottom: Int) =
        applyImeLayout(imeBottom, paddingTarget = view, basePaddingBottom = extraBottom)

    private suspend fun collectUiState() = PublishStateObserver(this).observe()

    /**
     * Runs the flag collector as a child and the eligibility collector in place. coroutineScope
     * returns only when both end, and cancelling the STARTED block cancels both.
     */
    private suspend fun collectShowPushState() = coroutineScope {
        launch { PublishFlagObserver(this@ShortVideoPublishFragment).observe() }
        PushVisibilityObserver(this@ShortVideoPublishFragment).observe()
    }

    /**
     * The loader reports its chosen path and source through Ref holders. onDecoded then receives
     * them, with the source defaulting to video_frame, and runs on the caller's thread, which is
     * IO here.
     */
    private fun decodePreviewBitmap(
        state: ShortVideoPublishUiState,
        cacheDir: File,
        onDecoded: (String, String?) -> Unit
    ): Bitmap? {
        val pathRef = Ref.ObjectRef<String?>()
        val sourceRef = Ref.ObjectRef<String?>().apply { element = "video_frame" }
        return PreviewBitmapLoader(state, cacheDir, pathRef, sourceRef, this)().also {
            onDecoded(sourceRef.element ?: "video_frame", pathRef.element)
        }
    }

    /**
     * When the flag is on, the location row is hidden and any chosen location is cleared; when it
     * is off, the row shows and the location is kept.
     */
    private class PublishFlagObserver(
        private val fragment: ShortVideoPublishFragment
    ) {
        suspend fun observe() {
            AppParamConfigManager.showFlagFlow.collect { enabled ->
                fragment.applyKeyboardVisible(!enabled)
                if (enabled) {
                    fragment.viewModel.setLocation(null)
                }
            }
        }
    }

    private class LocationResultObserver(
        private val savedState: SavedStateHandle,
        private val fragment: ShortVideoPublishFragment
    ) {
        /**
         * Null values are skipped, including the null written after a result has been consumed.
         */
        suspend fun observe() {
            savedState.getStateFlow<ConversationLocationResult?>("result_location", null)
                .collect { result ->
                    if (result == null) {
                        return@collect
                    }
                    fragment.getCacheHandle().logInfo(
                        "location_picker_result_received",
                        "hasTitle" to result.title.isNotBlank(),
                        "hasAddress" to result.address.isNotBlank(),
                        "hasCity" to result.cityName.isNotBlank()
                    )
                    // Cleared before the location is set, so the same result is not applied again
                    // when collection restarts.
                    savedState["result_location"] = null
                    fragment.viewModel.setLocation(PublishLocation(result.title,
                        result.address,
                        result.cityName,
                        result.latitude,
                        result.longitude))
                }
        }
    }

    private class PushVisibilityObserver(
        private val fragment: ShortVideoPublishFragment
    ) {
        /**
         * The Show Push row follows each eligibility value: visible when true, gone when false.
         */
        suspend fun observe() {
            ShowPushEligibility.observeShowPushEligibility().collect { visible ->
                fragment.binding.layoutShowPush.visibility = if (visible) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            }
        }
    }

    private class PublishStateObserver(
        private val fragment: ShortVideoPublishFragment
    ) {
        /**
         * Binds every state; once the draft has been restored it also writes each state into the
         * draft session, so edits are saved as they happen.
         */
        suspend fun observe() {
            fragment.viewModel.uiState.collect { state ->
                fragment.applyViewState(state)
                if (fragment.isAwaitingPicker) {
                    fragment.draft?.emitState(state.toShortVideoDraft())
                }
            }
        }
    }

    private class CoverFileResolver(
        private val cacheFile: File?,
        private val state: ShortVideoPublishUiState,
        private val fragment: ShortVideoPublishFragment
    ) {
        /**
         * Prefers a cached first frame, then extracts and caches a new one; returns null when
         * neither works.
         */
        suspend fun resolve(): File? {
            val cover = FirstFrameCache.cachedCoverFile(cacheFile!!, state.videoPath)
            if (cover != null) {
                fragment.getCacheHandle().logInfo("cover_source_selected", "source" to "first_frame_cache")
                return cover
            }
            return fragment.resolveCacheFileFor(state.videoPath, cacheFile!!)
        }
    }

    /**
     * Source order is: existing cover file, then cached first frame, then a frame read from the
     * video, else none. The returned bitmap goes to the image view, so unlike getCacheHandle this
     * path does not recycle it.
     */
    private class PreviewBitmapLoader(
        private val state: ShortVideoPublishUiState,
        private val cacheFile: File?,
        private val pathRef: Ref.ObjectRef<String?>,
        private val sourceRef: Ref.ObjectRef<String?>,
        private val fragment: ShortVideoPublishFragment
    ) : () -> Bitmap? {
        override fun invoke(): Bitmap? = try {
            val coverFile = state.coverPath
                .takeIf { it.isNotBlank() }
                ?.let { File(it) }
                ?.takeIf { it.isFile }
            val cover = coverFile
                ?: FirstFrameCache.cachedCoverFile(cacheFile!!, state.videoPath)
            if (cover != null) {
                pathRef.element = cover.absolutePath
                // For example, no cover path but a cached frame gives first_frame_cache; the video
                // branch keeps the default video_frame.
                sourceRef.element = if (coverFile != null) "cover_file" else "first_frame_cache"
                fragment.getCacheHandle().logInfo(
                    "publish_preview_source_selected",
                    "source" to sourceRef.element,
                    *SocialPublishLogger.buildFileInfo(cover.absolutePath)
                )
                fragment.getCacheHandle().logInfo(
                    "publish_preview_decode_started",
                    "source" to sourceRef.element
                )
                BitmapDecoder.decodePath(cover.absolutePath)
            } else if (state.videoPath.isNotBlank() && File(state.videoPath).isFile) {
                fragment.getCacheHandle().logInfo(
                    "publish_preview_source_selected",
                    "source" to sourceRef.element,
                    *SocialPublishLogger.buildFileInfo(state.videoPath)
                )
                fragment.getCacheHandle().logInfo(
                    "platform_metadata_retriever_create_started",
                    "page" to "publish"
                )
                val retriever = MediaMetadataRetriever()
                fragment.getCacheHandle().logInfo(
                    "platform_metadata_retriever_created",
                    "page" to "publish"
                )
                try {
                    fragment.getCacheHandle().logInfo(
                        "platform_metadata_data_source_set_started",
                        "page" to "publish"
                    )
                    retriever.setDataSource(state.videoPath)
                    fragment.getCacheHandle().logInfo(
                        "platform_metadata_data_source_set_completed",
                        "page" to "publish"
                    )
                    fragment.getCacheHandle().logInfo(
                        "platform_metadata_frame_requested",
                        "page" to "publish"
                    )
                    // 3 is MediaMetadataRetriever.OPTION_CLOSEST
                    val bitmap = BitmapDecoder.extractVideoFrame(retriever)
                    fragment.getCacheHandle().logInfo(
                        "platform_metadata_frame_returned",
                        "page" to "publish",
                        "hasBitmap" to (bitmap != null)
                    )
                    if (bitmap != null) {
                        // pathRef gets the cached frame's path so decodePreviewFrame can save it
                        // as the cover path; if caching fails it stays null.
                        pathRef.element = FirstFrameCache.cacheFirstFrame(
                            cacheFile!!,
                            state.videoPath,
                            bitmap,
                            fragment.getCacheHandle()
                        )?.absolutePath
                    }
                    bitmap
                } finally {
                    fragment.getCacheHandle().logInfo(
                        "platform_metadata_retriever_release_requested",
                        "page" to "publish"
                    )
                    try {
                        // A failed release is logged, and the extracted bitmap is still returned.
                        retriever.release()
                        fragment.getCacheHandle().logInfo(
                            "platform_metadata_retriever_release_returned",
                            "page" to "publish"
                        )
                    } catch (error: CancellationException) {
                        throw error
                    } catch (error: Exception) {
                        fragment.getCacheHandle().logEvent(
                            "publish_preview_retriever_release_failed",
                            error
                        )
                    }
                }
            } else {
                fragment.getCacheHandle().logWarning(
                    "publish_preview_source_unavailable"
                )
                null
            }
        } catch (error: CancellationException) {
            // Any other failure, such as an unreadable cover file, is logged with the source
            // reached so far and yields null.
            throw error
        } catch (error: Exception) {
            fragment.getCacheHandle().logEvent(
                "publish_preview_decode_failed",
                error,
                "source" to sourceRef.element
            )
            null
        }
    }
}

/**
 * Readable names for generated binding views. Some names point at one shared view: etContent and
 * contentInput, tvVisibilityPublic and actionText, tvVisibilityFriend and statusText,
 * tvVisibilityPrivate and tagText, and subtitleText and tvPublish.
 */
private val FragmentShortVideoPublishBinding.layoutHeader get() = firstConstraintLayout
private val FragmentShortVideoPublishBinding.layoutVideoPreview get() = secondConstraintLayout
private val FragmentShortVideoPublishBinding.layoutLocation get() = thirdConstraintLayout
private val FragmentShortVideoPublishBinding.layoutMention get() = fourthConstraintLayout
private val FragmentShortVideoPublishBinding.layoutShowPush get() = fifthConstraintLayout
private val FragmentShortVideoPublishBinding.emojiAreaContainer get() = container
private val FragmentShortVideoPublishBinding.etContent get() = emojiEditText
private val FragmentShortVideoPublishBinding.contentInput get() = emojiEditText
private val FragmentShortVideoPublishBinding.emojiPickerView get() = emojiPickerPanel
private val FragmentShortVideoPublishBinding.ivComposeEmoji get() = firstImageView
private val FragmentShortVideoPublishBinding.ivBack get() = secondImageView
private val FragmentShortVideoPublishBinding.coverImage get() = thirdImageView
private val FragmentShortVideoPublishBinding.subtitleText get() = fourthTextView
private val FragmentShortVideoPublishBinding.tvVisibilityPublic get() = secondTextView
private val FragmentShortVideoPublishBinding.actionText get() = secondTextView
private val FragmentShortVideoPublishBinding.tvVisibilityFriend get() = thirdTextView
private val FragmentShortVideoPublishBinding.statusText get() = thirdTextView
private val FragmentShortVideoPublishBinding.tvVisibilityPrivate get() = textView
private val FragmentShortVideoPublishBinding.tagText get() = textView
private val FragmentShortVideoPublishBinding.tvPublish get() = fourthTextView
private val FragmentShortVideoPublishBinding.hintText get() = fifthTextView
private val FragmentShortVideoPublishBinding.titleText get() = sixthTextView
/**
 * The top inset pads the header; bottomInset is the navigation bar inset that feeds
 * emojiPanelHeight.
 */
private val WindowInsetsState.topInset get() = top
private val WindowInsetsState.bottomInset get() = navigationBar
