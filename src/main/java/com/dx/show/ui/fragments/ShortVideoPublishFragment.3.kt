package com.dx.show.ui.fragments

import android.app.Activity
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.text.Editable
import android.text.TextWatcher
import androidx.activity.result.ActivityResult
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.dx.show.app.core.base.BaseFragment
import com.dx.show.app.core.util.AppParamConfigManager
import com.dx.show.app.core.util.BitmapDecoder
import com.dx.show.app.core.util.DraftSession
import com.dx.show.app.core.util.FirstFrameCache
import com.dx.show.app.core.util.PermissionRequester
import com.dx.show.app.core.util.ShowPushEligibility
import com.dx.show.app.core.util.SocialPublishLogger
import com.dx.show.app.data.model.ToastType
import app.logging.CrashLogger
import app.logging.setDebouncedClickListener
import app.model.PostVisibility
import app.resources.ResourceIds
import app.resources.ResourceIds2
import app.toast.ToastHelper
import com.dx.show.app.viewmodel.ShortVideoPublishViewModel
import com.dx.show.databinding.FragmentShortVideoPublishBinding
import com.dx.show.ui.widgets.TuiEmojiInputPanelController
import java.io.File
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch

class ShortVideoPublishFragment : BaseFragment<ShortVideoPublishViewModel, FragmentShortVideoPublishBinding>() {

    private var emojiPanelController: TuiEmojiInputPanelController? = null

    private var isPublishInProgress = false

    private var draft: DraftSession? = null

    private val analytics: SocialPublishLogger.PublishFlow

    private var awaitingPicker = false

    // Extracts a frame from the video and caches it as the default cover image.
    fun getCacheHandle(videoPath: String, cacheDir: File): File? {
        // The file is checked before a retriever is created, so a missing video is logged as
        // "video_unavailable" and kept apart from frame and exception failures.
        if (!File(videoPath).isFile) {
            analytics.logEvent(
                "default_cover_generation_failed",
                details = *arrayOf("reason" to "video_unavailable"),
            )
            return null
        }
        var retriever: MediaMetadataRetriever? = null
        var bitmap: Bitmap? = null
        // The try yields the cached file, or null when cacheFirstFrame returns null, in which case
        // no completion event is logged.
        return try {
            analytics.logInfo("default_cover_generation_started")
            retriever = MediaMetadataRetriever()
            retriever.setDataSource(videoPath)
            bitmap = BitmapDecoder.extractFrame(retriever, 0L, 3)
            if (bitmap == null) {
                analytics.logEvent(
                    "default_cover_generation_failed",
                    details = *arrayOf("reason" to "frame_unavailable"),
                )
                return null
            }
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
            // Cancellation is rethrown so it propagates instead of being logged as a cover failure
            // and turned into null.
            throw e
        } catch (e: Exception) {
            analytics.logError(
                "default_cover_generation_failed",
                e,
                "reason" to "exception",
            )
            null
        } finally {
            // The finally runs on every exit, including the early returns, so the bitmap is
            // recycled only after cacheFirstFrame has returned and the retriever is released even
            // when no frame was read.
            bitmap?.recycle()
            retriever?.let { metadataRetriever ->
                try {
                    metadataRetriever.release()
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    analytics.logError("default_cover_retriever_release_failed", e)
                }
            }
        }
    }

    fun handleBackPress() {
        // Checks run in order: publish in progress, pending promotion, open emoji panel, then
        // leave or discard the draft.
        if (isPublishInProgress) return
        if (viewModel.uiState().value.promotionOrderId != null) {
            ToastHelper.showToast(
                getString(ResourceIds2.publishPromotionPending),
                ToastType.Confirmation,
            )
            return
        }
        val controller = emojiPanelController
        // An open emoji panel takes the back press, and only the panel closes.
        if (controller != null && controller.isPanelVisible()) {
            emojiPanelController?.hidePanel()
            return
        }
        if (!awaitingPicker) {
            navigateUp()
            return
        }
        // Discard the pending publication draft before leaving.
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                draft?.closeAsync()
                isAttached()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                CrashLogger.error("ShortVideoPublish", "Discard publication draft failed", e)
                ToastHelper.showToast(
                    getString(ResourceIds2.discardDraftFailed),
                    ToastType.Confirmation,
                )
            }
        }
    }

    fun handleRechargeResult(result: ActivityResult) {
        val data = result.data ?: return
        // A result for a different draft is ignored. A missing extra matches only when there is no
        // draft.
        if (data.getStringExtra("publication_draft_id") != draft?.draftId) return
        // A missing order id reads as 0L, so only RESULT_OK with a positive id goes on.
        val orderId = data.getLongExtra("recharge_paid_order_id", 0L)
        if (result.resultCode == Activity.RESULT_OK && orderId > 0L) {
            // Automatic publish starts only when applyPromotion returns true.
            if (viewModel.applyPromotion(
                    orderId = orderId, productName = data.getStringExtra("recharge_product_name").orEmpty()
                )
            ) {
                attemptPublish(automatic = true)
            }
        }
    }

    fun bindClickListeners() {
        requireBinding().ivBack.setDebouncedClickListener { handleBackPress() }
        requireBinding().layoutVideoPreview.setDebouncedClickListener {
            val path = viewModel.uiState().value.videoPath
            // A tap does nothing while saving or when no video path is set.
            if (!isSaving && path.isNotBlank()) {
                findNavController().navigate(
                    ResourceIds.conversationMediaPreview,
                    ConversationMediaPreviewFragment.MediaBundleFactory.createMediaBundle(
                        mediaPath = path, mediaType = "video",
                    ),
                )
            }
        }
        requireBinding().etContent.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // Each edit pushes the whole text, and a null Editable becomes an empty string.
                viewModel.updateContent(s?.toString().orEmpty())
            }
        })
        requireBinding().layoutLocation.setDebouncedClickListener {
            analytics.logInfo("location_clicked")
            // When isShowEnabled returns true, location is blocked before any permission request.
            if (AppParamConfigManager.isShowEnabled()) {
                analytics.logInfo("location_blocked", "reason" to "sdk_access_policy")
                ToastHelper.showToast(
                    getString(ResourceIds2.locationAccessBlocked),
                    ToastType.Confirmation,
                )
                return@setDebouncedClickListener
            }
            analytics.logInfo("location_permission_check_started")
            PermissionRequester.requestLocation(
                fragment = this,
                logger = PermissionEventLogger(this),
                navController = LocationPickerNavigator(this),
            )
        }
        requireBinding().layoutMention.setDebouncedClickListener {
            ToastHelper.showToast(
                getString(ResourceIds2.mentionUnavailable),
                ToastType.Confirmation,
            )
        }
        requireBinding().layoutShowPush.setDebouncedClickListener {
            if (!awaitingPicker) return@setDebouncedClickListener
            // An active upload job makes repeat taps return silently.
            if (uploadJob?.isActive == true) return@setDebouncedClickListener
            if (!ShowPushEligibility.canUseShowPush()) return@setDebouncedClickListener
            // This state snapshot is passed to requestShowPush, so later changes are not seen by
            // that call.
            val state = viewModel.uiState().value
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
            // The job is stored so the isActive check above can reject a second request.
            uploadJob = viewLifecycleOwner.lifecycleScope.launch {
                requestShowPush(state)
            }
        }
        requireBinding().tvVisibilityPublic.setDebouncedClickListener {
            viewModel.updateVisibility(PostVisibility.PUBLIC)
        }
        requireBinding().tvVisibilityFriend.setDebouncedClickListener {
            viewModel.updateVisibility(PostVisibility.FRIEND)
        }
        requireBinding().tvVisibilityPrivate.setDebouncedClickListener {
            viewModel.updateVisibility(PostVisibility.PRIVATE)
        }
        requireBinding().tvPublish.setDebouncedClickListener {
            attemptPublish()
        }
    }
}
