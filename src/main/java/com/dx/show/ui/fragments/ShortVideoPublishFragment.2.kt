package com.dx.show.ui.fragments

import android.content.Intent
import android.graphics.Bitmap
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import com.dx.show.app.core.base.BaseFragment
import com.dx.show.app.core.util.DraftSession
import com.dx.show.app.core.util.SocialPublishLogger
import com.dx.show.app.viewmodel.ShortVideoPublishUiState
import com.dx.show.app.viewmodel.ShortVideoPublishViewModel
import com.dx.show.databinding.FragmentShortVideoPublishBinding
import com.dx.show.ui.widgets.TuiEmojiInputPanelController
import java.io.File
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import app.resources.AppResources

private const val DEFAULT_TITLE_LIMIT = 30


class ShortVideoPublishFragment : BaseFragment<ShortVideoPublishViewModel, FragmentShortVideoPublishBinding>() {

    private var coverBitmap: Bitmap? = null
    private var decodeJob: Job? = null
    private var isPublishInProgress: Boolean = false
    private var draft: DraftSession? = null
    private var awaitingPicker: Boolean = false
    private var uploadJob: Job? = null
    private var pickerResult: ActivityResult? = null
    private var emojiPanelController: TuiEmojiInputPanelController? = null
    private var emojiPanelHeight = 0
    private var keyboardHeight = 0

    // A result that arrives while no recharge is awaited is kept for later handling.
    private val pickerLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (awaitingPicker) {
                handleRechargeResult(result)
            } else {
                pickerResult = result
            }
        }

    private val paidDraftBackCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            handleBackPress()
        }
    }

    private val analytics = SocialPublishLogger.FlowLoggerFactory.createFlow("short_video")

    private fun bindKeyboardListeners() {
        collectEventFlow { insets ->
            applyHeaderPadding(requireBinding().layoutHeader, 0, insets.topInset)
            emojiPanelHeight = insets.bottomInset
            adjustLayoutForInput()
        }
        collectStateFlow { insets ->
            keyboardHeight = if (insets.isVisible) insets.height else 0
            emojiPanelController?.onImeVisibilityChanged(
                insets.isVisible,
                insets.height
            )
            adjustLayoutForInput()
        }
    }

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
            attachToRoot(requireBinding().root)
        }
        requireBinding().emojiPickerView.setSendButtonText(AppResources.emojiPanelSendText)
    }

    private fun observeSavedState() {
        // Without a current back stack entry no location result is observed.
        val entry = findNavController().currentBackStackEntry ?: return
        val handle = entry.savedStateHandle
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection stops below STARTED and restarts on return, so results delivered while
            // stopped are read on resume.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                handle.getStateFlow<String?>(LocationResultKeys.RESULT_KEY, null).collectLatest { raw ->
                    val result = raw?.let { decode(it) } ?: return@collectLatest
                    viewModel.updateLocation(result.address, result.latitude, result.longitude)
                    // Clear the key once handled; otherwise the flow re-emits the stored value
                    // when collection restarts at STARTED and the location would be applied again.
                    handle.set<String?>(LocationResultKeys.RESULT_KEY, null)
                }
            }
        }
    }

    private fun observeViewState() {
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // collectLatest cancels an unfinished bind when a newer state arrives.
                viewModel.state.collectLatest { state ->
                    bindState(state)
                }
            }
        }
    }

    // Uses the trimmed content as title, falling back to the video file name.
    private fun buildDefaultTitle(state: ShortVideoPublishUiState): String {
        val trimmed = state.content.trim()
        if (trimmed.isNotBlank()) {
            // Content longer than 30 characters is cut, e.g. 45 characters keep the first 30.
            return trimmed.take(DEFAULT_TITLE_LIMIT)
        }
        // For "/videos/clip.mp4" this gives "clip"; for "/videos/.mp4" it is blank, so
        // "short_video" is used.
        val nameWithoutExtension = File(state.videoPath).nameWithoutExtension
        return if (nameWithoutExtension.isBlank()) "short_video" else nameWithoutExtension
    }

}
