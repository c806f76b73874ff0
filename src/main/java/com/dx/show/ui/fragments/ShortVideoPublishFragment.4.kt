package com.dx.show.ui.fragments

import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import com.dx.show.app.core.base.BaseFragment
import com.dx.show.app.core.util.BitmapDecoder
import com.dx.show.app.core.util.DraftSession
import com.dx.show.app.core.util.ShowPushEligibility
import com.dx.show.app.core.util.toShortVideoDraft
import com.dx.show.app.core.util.toShortVideoModel
import com.dx.show.app.data.model.ToastType
import com.dx.show.app.data.model.entities.sessionAccountKey
import com.dx.show.app.data.repository.AuthSessionManager
import com.dx.show.app.viewmodel.ShortVideoPublishViewModel
import com.dx.show.databinding.FragmentShortVideoPublishBinding
import com.dx.show.ui.activities.RechargePaymentActivity
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import app.logging.CrashLogger as Logger2
import app.model.DraftKind
import app.publication.draft.DraftRecovery
import app.resources.ResourceIds2
import app.toast.ToastHelper
import java.util.concurrent.CancellationException

class ShortVideoPublishFragment : BaseFragment<ShortVideoPublishViewModel, FragmentShortVideoPublishBinding>() {
    private var decodeJob: Job? = null
    private var draft: DraftSession? = null

    fun restoreDraft(restoreDraftId: String, shouldRestorePickerDraft: Boolean) {
        // Without a logged-in session key, no draft is restored.
        val accountKey = AuthSessionManager.loginResult?.sessionAccountKey() ?: return
        val restoredDraft = DraftSession(requireContext(), accountKey, restoreDraftId, viewLifecycleOwner.lifecycleScope)
        draft = restoredDraft
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                val restoredShortVideo = DraftRecovery.restoreDraft(
                    arguments = arguments,
                    accountKey = accountKey,
                    draftKind = DraftKind.SHORT_VIDEO,
                    fetchRemoteDraft = { restoredDraft.fetchRemote() },
                )
                // A non-blank publishedContentId means the draft was already published, so
                // restoring stops here. A null draft counts as not consumed.
                val restoredDraftConsumed = !restoredShortVideo?.publishedContentId.isNullOrBlank()
                if (restoredDraftConsumed) {
                    isAttached()
                    return@launch
                }
                if (shouldRestorePickerDraft && restoredShortVideo != null) {
                    viewModel.restoreFromDraft(restoredShortVideo.toShortVideoModel())
                    publishDraft()
                }
                awaitingPicker = true
                val restoredUiState = viewModel.uiState.value
                restoredDraft.emitState(restoredUiState.toShortVideoDraft())
                clearDraft()
                // The pending result is cleared before it is handled, so it is handled only once.
                pickerResult?.let {
                    pickerResult = null
                    handlePickerResult(it)
                }
                if (shouldRestorePickerDraft) {
                    // Payment or order recovery runs only when the arguments ask to recover the
                    // draft.
                    val pendingDraft = if (arguments?.getBoolean(ARG_RECOVER_DRAFT) == true) restoredShortVideo else null
                    val failedPaidOrderId = pendingDraft?.promotionOrderId
                    // An existing paid order resumes the upload directly instead of reopening
                    // payment.
                    if (failedPaidOrderId != null) {
                        requestUpload(true)
                        return@launch
                    }
                    val paymentDraft = pendingDraft?.payment ?: return@launch
                    // Payment is reopened as a supplement only if the user had already tapped pay.
                    if (paymentDraft.paymentClicked) {
                        pickerLauncher.launch(
                            RechargePaymentActivity.buildIntent(
                                context = requireContext(),
                                productId = paymentDraft.productId,
                                price = paymentDraft.price,
                                requestNo = paymentDraft.requestNo,
                                channelId = paymentDraft.channelId,
                                orderNo = paymentDraft.orderNo,
                                isSupplement = true,
                                productName = paymentDraft.productName,
                                draftId = restoreDraftId,
                                accountKey = accountKey,
                                paymentDraftSnapshot = paymentDraft,
                            )
                        )
                    }
                }
            } catch (cause: CancellationException) {
                // Coroutine cancellation must propagate, so it is rethrown here before the generic
                // Exception handler below can swallow it and show an error toast.
                throw cause
            } catch (cause: Exception) {
                Logger2.error(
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
        // State and cache dir are read up front so the decode works on a snapshot taken at call
        // time.
        val uiState = viewModel.uiState.value
        val localCacheDir = requireContext().cacheDir
        // Only the newest decode may update the cover; an earlier, slower decode could otherwise
        // overwrite a newer result.
        decodeJob?.cancel()
        decodeJob = viewLifecycleOwner.lifecycleScope.launch {
            // Stays "video_frame" and null unless the decode callback reports a source and path.
            var decodeSource = "video_frame"
            var videoPath: String? = null
            val bitmap = BitmapDecoder.decodeOnIo {
                decodePreviewBitmap(uiState, localCacheDir) { source, path ->
                    decodeSource = source
                    videoPath = path
                }
            }
            if (bitmap != null) {
                // The view lets go of the old bitmap before it is recycled, so it never draws a
                // recycled bitmap.
                requireBinding().icon9.setImageDrawable(null)
                coverBitmap?.recycle()
                coverBitmap = bitmap
                requireBinding().icon9.setImageBitmap(bitmap)
                videoPath?.let(viewModel::updatePreviewPath)
            }
            cacheHandle.logEvent(
                "publish_preview_decode_completed",
                "source" to decodeSource,
                "hasBitmap" to (bitmap != null),
            )
        }
    }

    fun observeViewState() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection restarts each time the view reaches STARTED and is cancelled when it
            // drops below.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                collectUiState()
            }
        }
    }

    // ── Show Push Observations ──────────────────────────────────────────────────

    fun observePaidOrder() {
        // Without a current back-stack entry there is no paid-order result to observe.
        val backStackEntry = findNavController().currentBackStackEntry ?: return
        backStackEntry.savedStateHandle.getLiveData<Long>("show_push_paid_order_id").observe(viewLifecycleOwner) { orderId ->
            val productName = backStackEntry.savedStateHandle.get<String>("show_push_paid_product_name").orEmpty()
            // An upload is requested only when the view model accepts the order.
            if (viewModel.applyShowPushOrder(orderId, productName)) {
                requestUpload(true)
            }
        }
    }

    fun observeShowPushState() {
        val providerView = requireBinding().layoutShowPush
        val isEnabled = ShowPushEligibility.isShowPushEnabled()
        providerView.visibility = if (isEnabled) View.VISIBLE else View.GONE
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                collectShowPushState()
            }
        }
    }

    // ── Publish Handling ────────────────────────────────────────────────────────

    fun initPublishData() {
        val videoPath = arguments?.getString(ARG_VIDEO_PATH) ?: ""
        val coverPath = arguments?.getString(ARG_COVER_PATH) ?: ""
        val draftId = arguments?.getString(ARG_DRAFT_ID) ?: ""
        // Re-initialising is skipped when the view model already holds this draft id, which keeps
        // in-progress state across view recreation. Missing arguments count as empty strings.
        if (viewModel.uiState.value.draftId != draftId) {
            viewModel.initPublication(videoPath, coverPath, draftId)
        }
    }

    companion object {
        private const val ARG_VIDEO_PATH = "video_path"
        private const val ARG_COVER_PATH = "cover_path"
        private const val ARG_DRAFT_ID = "publication_draft_id"
        private const val ARG_RECOVER_DRAFT = "recover_publication_draft"
    }
}
