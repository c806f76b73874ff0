package com.dx.show.ui.fragments

import android.os.Build
import android.os.Bundle
import androidx.activity.OnBackPressedCallback
import androidx.core.view.isVisible
import com.dx.show.app.core.base.BaseFragment
import com.dx.show.app.core.upload.UploadProgressListener
import com.dx.show.app.core.util.MediaUploadManager
import com.dx.show.app.core.util.SocialPublishLogger
import com.dx.show.app.data.model.ToastType
import com.dx.show.app.data.model.entities.ImageUploadBizType
import com.dx.show.app.data.model.entities.MediaUploadSession
import com.dx.show.app.data.model.entities.UploadedMedia
import com.dx.show.app.viewmodel.PublishState2
import com.dx.show.app.viewmodel.ShortVideoPublishViewModel
import com.dx.show.databinding.FragmentShortVideoPublishBinding
import com.dx.show.ui.widgets.TuiEmojiInputPanelController
import java.io.File
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.model.PostVisibility
import app.model.PublishLocation
import com.dx.show.R
import app.toast.ToastHelper

class ShortVideoPublishFragment : BaseFragment<ShortVideoPublishViewModel, FragmentShortVideoPublishBinding>() {
    private var isPublishInProgress: Boolean = false
    private var awaitingPicker = false
    private var emojiPanelController: TuiEmojiInputPanelController? = null
    private var emojiPanelHeight: Int = 0
    private var imeBottom: Int = 0
    private val paidDraftBackCallback: OnBackPressedCallback

    private val analytics: SocialPublishLogger.PublishFlow

    fun bindState(state: PublishState2) {
        binding.apply {
            hintText.text = when {
                // The hint depends on the promotion: none when there is no order id, one naming
                // the product when a name is present, and a generic one for an order without a
                // name.
                state.promotionOrderId == null -> getString(R.string.resource_lower_ye)
                state.promotionProductName.isNotBlank() ->
                    getString(R.string.resource_lower_kh, state.promotionProductName)
                else -> getString(R.string.resource_lower_jh)
            }
            // Only rewrite the field when the text differs, so a state update that echoes the
            // user's own typing does not reset the caret. After a rewrite, the caret goes to the
            // end.
            if (contentInput.text?.toString() != state.content) {
                contentInput.setText(state.content)
                contentInput.setSelection(state.content.length)
            }
            bindLocation(state.location)
            bindVisibility(state.visibility)
            layoutVideoPreview.isVisible = state.videoPath.isNotBlank()
        }
    }

    fun bindVisibility(visibility: PostVisibility) {
        val activeBackground = R.drawable.resource_upper_v
        val inactiveBackground = R.drawable.resource_upper_w
        val activeText = R.color.color_upper_f
        val inactiveText = R.color.color_lower_h
        // Each chip is paired with its own visibility value, so exactly one of the three is shown
        // as active.
        listOf(
            binding.actionText to (visibility == PostVisibility.PUBLIC),
            binding.statusText to (visibility == PostVisibility.FRIEND),
            binding.tagText to (visibility == PostVisibility.PRIVATE)
        ).forEach { (view, selected) ->
            view.setBackgroundResource(if (selected) activeBackground else inactiveBackground)
            view.setTextColor(requireContext().getColor(if (selected) activeText else inactiveText))
        }
    }

    fun attemptPublish(automatic: Boolean) {
        // Ignored while a publish is running, and until awaitingPicker is true. initView resets it
        // to false.
        if (isPublishInProgress || !awaitingPicker) return
        val state = viewModel.publishState.value
        analytics.logInfo(
            "publish_clicked",
            "automatic" to automatic,
            "hasVideo" to state.videoPath.isNotBlank(),
            "hasCover" to state.coverPath.isNotBlank(),
            "hasContent" to state.content.isNotBlank()
        )
        // A video is required. A blank path is logged as blocked and never reaches publishDraft.
        if (state.videoPath.isBlank()) {
            analytics.logInfo("publish_blocked", "reason" to "empty_video")
            ToastHelper.showToast(getString(R.string.resource_lower_we), ToastType.Confirmation)
            return
        }
        // A draft tied to a promotion order can only be published as PUBLIC.
        if (state.promotionOrderId != null && state.visibility != PostVisibility.PUBLIC) {
            ToastHelper.showToast(getString(R.string.resource_lower_ih), ToastType.Confirmation)
            return
        }
        publishDraft(state)
    }

    fun bindLocation(location: PublishLocation?) {
        if (location == null) {
            binding.titleText.text = getString(R.string.resource_lower_fe)
            binding.titleText.setTextColor(requireContext().getColor(R.color.color_lower_e))
        } else {
            binding.titleText.text = location.cityName
            binding.titleText.setTextColor(requireContext().getColor(R.color.color_upper_k))
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        // A draft id is generated once and stored in the arguments so it survives recreation
        val draftId = arguments?.getString("publication_draft_id").orEmpty().ifBlank {
            UUID.randomUUID().toString().also { newId ->
                val args = arguments ?: Bundle()
                args.putString("publication_draft_id", newId)
                arguments = args
            }
        }
        // This is compared before initPublishData runs, so it reflects the view model's draft on
        // entry. restoreDraft receives it.
        val draftChanged = viewModel.publishState.value.draftId != draftId
        awaitingPicker = false
        initPublishData()
        val state = viewModel.publishState.value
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
        // Bound to viewLifecycleOwner, so the callback is removed with the view and is not added
        // twice after recreation.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, paidDraftBackCallback)
        observeViewState()
        observeShowPushState()
        observeSavedState()
        observeViewState2()
        bindKeyboardListeners()
        decodePreviewFrame()
        restoreDraft(draftId, draftChanged)
    }

    fun setLocationVisible(isVisible: Boolean) {
        binding.layoutLocation.isVisible = isVisible
    }

    suspend fun resolveCoverFile(state: PublishState2): File {
        // A custom cover is used only if the path is non-blank and names an existing regular file.
        // Otherwise the cover comes from the video's first frame.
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
        // Producing the fallback cover involves file work, so it runs on the IO dispatcher.
        return withContext(Dispatchers.IO) {
            CoverFileResolver.retrieveVideoCoverFile(
                context = requireContext(),
                cacheRoot = cacheRoot,
                videoPath = state.videoPath,
                resourceBytes = viewModel.currentRequest()?.bytes,
                cacheHandle = analytics
            )
        }
    }

    suspend fun uploadCover(
        publishState: PublishState2,
        coverFile: File,
        progressListener: UploadProgressListener,
        batchSession: MediaUploadSession
    ): UploadedMedia = withContext(Dispatchers.IO) {
        // Runs on IO and shares batchSession with the other uploads of the same publish.
        MediaUploadManager.upload(
            context = requireContext(),
            filePath = coverFile.absolutePath,
            title = resolveTitleFor(publishState),
            description = publishState.content,
            uploadCategory = "cover",
            listener = progressListener,
            cacheHandle = analytics,
            fileBizType = ImageUploadBizType.VIDEO_COVER,
            session = batchSession
        )
    }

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
}
