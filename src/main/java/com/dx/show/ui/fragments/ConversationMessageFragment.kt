/*
 * Runs one chat screen for a user (C2C) or a group; the conversation's type, id, title and an
 * optional message to highlight are read from the arguments. initViews builds the adapter, input
 * bar and panels, then starts the view model. While the view is started it collects the view
 * model's streams and the results that other screens write into this entry's saved state: forward
 * targets, picked users, remark names and a picked location. Sends of text, attachments, burn
 * messages and dictated content are skipped while the view model reports isInteractionBlocked().
 * Many members are public because the helper classes built here receive the fragment itself.
 * onDestroyView releases the player, popups and dialogs the view owned.
 */
package com.dx.show.ui.fragments

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import app.model.ChatMessage
import app.model.ChatSender
import app.model.ConversationMessageReference
import app.model.FeedUiState
import app.model.LoadState
import android.media.MediaPlayer
import com.dx.show.app.controller.ConversationDictationController
import com.dx.show.app.data.repository.AudioTranscriptionRepository
import app.model.ForwardMode
import app.model.SendState
import app.model.ConversationType
import app.model.InboxItem
import app.model.MessageContent
import app.model.MessageForwardRequest
import app.resources.ResourceIds
import com.dx.show.app.adapter.ConversationMessageAdapter
import com.dx.show.app.adapter.TuiEmojiPickerAdapter
import com.dx.show.app.core.base.BaseFragment
import com.dx.show.app.core.util.messageSummary
import com.dx.show.app.data.repository.ChatBackgroundRepository
import com.dx.show.app.data.repository.AuthSessionManager
import com.dx.show.app.data.model.entities.sessionAccountKey
import com.dx.show.app.model.MessageForwardTarget
import com.dx.show.app.viewmodel.ConversationMessageViewModel
import com.dx.show.databinding.DialogChatBurnInputBinding
import com.dx.show.databinding.DialogChatBurnTypePickerBinding
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.FileProvider
import app.episodes.ChatAttachmentSender
import com.dx.show.databinding.LayoutConversationEmojiPanelBinding
import com.dx.show.databinding.LayoutConversationMorePanelBinding
import com.dx.show.app.core.navigation.ConversationLocationResult
import com.dx.show.app.core.util.ChatBackgroundController
import com.dx.show.R
import androidx.recyclerview.widget.GridLayoutManager
import com.dx.show.databinding.DialogCallTypePickerBinding
import com.dx.show.databinding.DialogConversationMessageDeleteBinding
import com.dx.show.databinding.DialogConversationMultiForwardBinding
import androidx.activity.OnBackPressedCallback
import com.dx.show.databinding.FragmentConversationMessageBinding
import com.dx.show.ui.widgets.ConversationTitleView
import com.dx.show.ui.widgets.MessageActionPopup
import com.tencent.qcloud.tuikit.tuicallkit.TUICallKit
import com.tencent.cloud.tuikit.engine.call.TUICallDefine
import kotlinx.coroutines.launch
import kotlinx.coroutines.Job
import kotlin.jvm.internal.Ref
import android.view.WindowManager
import app.toast.ToastHelper
import com.dx.show.app.data.model.ToastType
import com.dx.show.app.core.util.CountdownTimer
import com.dx.show.app.core.util.ScreenCaptureMonitor
import com.dx.show.databinding.DialogChatBurnViewerBinding
import com.dx.show.databinding.LayoutChatMessageReplyBinding

/**
 * One chat (a user or a group): the message list with its history, the input bar that sends text,
 * forwarding and deleting of selected messages, burn-after-reading views and calls. Opened with
 * [createArgs] / [createArguments] from contacts, groups, search, the conversation list and pushes.
 */
class ConversationMessageFragment : BaseFragment<ConversationMessageViewModel, FragmentConversationMessageBinding>() {

    /**
     * openPanel holds one of these values, or null when no panel is open; togglePanel builds views
     * only for EMOJI and MORE.
     */
    enum class PanelType { EMOJI, MORE, DICTATION }

    /** The header views that follow the conversation's name, member count and mute state. */
    class HeaderViews(val titleBar: ConversationTitleView)

    /** What the toolbar's action runs: the conversation's settings page. */
    fun interface ActionHandler {
        /**
         * Built by getActionHandler, which opens the settings page with the conversation's current
         * values.
         */
        fun handle()
    }

    /**
     * The JvmName is needed because the property's default getter name would clash with the
     * explicit getConversationMessageAdapter() function below. The same applies to
     * messageLayoutManager.
     */
    @get:JvmName("conversationMessageAdapter")
    lateinit var conversationMessageAdapter: ConversationMessageAdapter
        private set
    @get:JvmName("messageLayoutManager")
    lateinit var messageLayoutManager: LinearLayoutManager
        private set
    /**
     * A tapped emoji appends its key at the end of the input text, then updateRecentEmojiOrder
     * runs for it in the view's scope.
     */
    val tuiEmojiPickerAdapter = TuiEmojiPickerAdapter { emoji ->
        binding.inputBar.inputView.text?.append(emoji.key)
        viewLifecycleOwner.lifecycleScope.launch { updateRecentEmojiOrder(emoji) }
    }
    /**
     * A new wrapper around titleView is built on every read.
     */
    val headerBinding: HeaderViews get() = HeaderViews(binding.titleView)
    var chatBackground: ChatBackgroundRepository.Background? = null
    var burnViewerDialog: Dialog? = null
    private var callDialog: Dialog? = null
    private var messageActionPopup: MessageActionPopup? = null
    /**
     * The open panel, or null when none is open; a second tap on the same icon compares against
     * this value and closes the panel.
     */
    private var openPanel: PanelType? = null
    private var inputExpanded = false
    /**
     * True until the first applyMessageUpdate; the first update always scrolls to the bottom.
     */
    private var initialLoad = true
    /**
     * Id of the message that was first visible before the last update, kept for the list helpers.
     */
    private var anchorMessageId: String? = null
    /**
     * Starts as the message id from the arguments to scroll to; playVoice also uses it for the
     * playing voice message, and stopVoicePlayback resets it to null.
     */
    private var highlightedId: String? = null
    /** The message that the next sent text quotes or replies to (Quote and Reply in a message's menu). */
    private var pendingReference: ConversationMessageReference? = null
    /**
     * Owns hold-to-talk recording; onDestroyView stops any recording in progress.
     */
    private var dictation: ConversationDictationController? = null
    /**
     * The one player that is playing; null when nothing plays.
     */
    private var voicePlayer: MediaPlayer? = null

    override fun initViews(savedInstanceState: Bundle?) {
        highlightedId = arguments?.getString(ARG_HIGHLIGHT_MESSAGE_ID)
        binding.titleView.text = conversationTitleOf()
        // stackFromEnd fills the list from the bottom, so a short chat sits next to the input bar.
        messageLayoutManager = LinearLayoutManager(requireContext()).apply { stackFromEnd = true }
        conversationMessageAdapter = ConversationMessageAdapter(
            onImageClick = { path ->
                navigateMainWithDefaultAnim(ResourceIds.conversationMediaPreview, ConversationMediaPreviewFragment.createMediaBundle(path, "image"))
            },
            onVoiceClick = ::playVoice,
            onVideoClick = { path ->
                navigateMainWithDefaultAnim(ResourceIds.conversationMediaPreview, ConversationMediaPreviewFragment.createMediaBundle(path, "video"))
            },
            onMergedForwardClick = { message ->
                navigateMainWithDefaultAnim(
                    ResourceIds.mergedForwardRecordFragment,
                    bundleOf("message_id" to message.id, "title" to (message.content as? MessageContent.MergedForward)?.title.orEmpty())
                )
            },
            onMessageLongClick = ::showMessageActions,
            onSelectionChanged = { count ->
                binding.toolsLayout.isVisible = count > 0
                leaveSelection.isEnabled = conversationMessageAdapter.isMultiSelectMode
            },
            onBurnMessageClick = BurnMessageViewerReference(this)
        )
        binding.messageList.layoutManager = messageLayoutManager
        binding.messageList.adapter = conversationMessageAdapter
        binding.messageList.itemAnimator = conversationMessageAdapter.createItemAnimator()
        binding.refreshLayout.setLoadMoreEnabled(false)
        binding.refreshLayout.setOnRefreshListener(RefreshAction(this))
        bindSelectionTools()
        binding.sendImage.setOnClickListener { sendInputText() }
        binding.voiceImage.setOnClickListener { ShowDialogLambda(this).invoke() }
        binding.inputBar.inputView.setOnEditorActionListener { _, actionId, _ ->
            (actionId == EditorInfo.IME_ACTION_SEND).also { if (it) sendInputText() }
        }
        binding.toolbar.setOnClickListener { getActionHandler().handle() }
        binding.attachImage.setOnClickListener { togglePanel(PanelType.MORE) }
        // emojiImage is the group's chat background (GroupBackgroundLoader); the input bar's own icon opens the emoji panel.
        binding.inputBar.emojiView.setImageResource(R.drawable.ic_emoji)
        binding.inputBar.emojiView.contentDescription = getString(R.string.chat_emoji)
        binding.inputBar.emojiView.setOnClickListener { togglePanel(PanelType.EMOJI) }
        // pendingReference lives on the fragment, so a recreated view shows the pending quote or
        // reply bar again.
        markReference(pendingReference)
        // Recording is refused while interaction is blocked. Playback is stopped before a
        // recording starts. Dictated content is sent only when not blocked, and the returned
        // Boolean tells the controller whether it went out.
        dictation = ConversationDictationController(
            this, binding.inputBar, binding.dictationLayout, binding.recordFrame.findViewById(R.id.holdToTalkText), binding.voiceOverlay,
            canStartRecording = { !viewModel.isInteractionBlocked() },
            prepareRecording = StopVoicePlaybackReference(this),
            sendMessage = { content -> (!viewModel.isInteractionBlocked()).also { if (it) sendAttachment(content) } }
        ).apply { setupListeners() }
        // The title passed here is the argument title, or the view model's title, or the id, in
        // that order.
        viewModel.start(getConversationType(), getConversationId(), conversationTitleOf())
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Each collector runs in its own child coroutine so that one never-ending collect
                // does not block the others.
                launch { ObserveMessageStateLambda(this@ConversationMessageFragment).observe() }
                launch { ObserveEventsLambda(this@ConversationMessageFragment).observe() }
                launch { ObserveChatCapabilitiesLambda(this@ConversationMessageFragment).observe() }
                launch { BurnLoadingCollectingTask(this@ConversationMessageFragment).run() }
                launch { loadEmojiList() }
                launch { ConversationInfoLoadingTask(this@ConversationMessageFragment).run() }
            }
        }
        // The chat stays started under the screens it opens; back on top, a group's background is
        // looked up again (its settings may have changed it).
        if (getConversationType() == ConversationType.GROUP) viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                // A missing login gives an empty account key.
                val accountKey = AuthSessionManager.getLoginResult()?.sessionAccountKey().orEmpty()
                loadGroupBackground(ChatBackgroundRepository(requireContext()), accountKey, getConversationId())
            }
        }
        // Result screens write into this entry's saved state: the location picker, for one, sets
        // "result_location" on its previous entry, which is this one.
        findNavController().currentBackStackEntry?.savedStateHandle?.let { handle ->
            viewLifecycleOwner.lifecycleScope.launch {
                handle.getStateFlow<ArrayList<MessageForwardTarget>?>("forward_selected_targets", null)
                    .collect(ForwardTargetsCollector(handle, this@ConversationMessageFragment))
            }
            viewLifecycleOwner.lifecycleScope.launch { SelectedUserIdsCollectingTask(handle, this@ConversationMessageFragment).run() }
            viewLifecycleOwner.lifecycleScope.launch { RemarkNameObserver(handle, this@ConversationMessageFragment).observe() }
            viewLifecycleOwner.lifecycleScope.launch {
                handle.getStateFlow<ConversationLocationResult?>("result_location", null).collect { picked ->
                    picked ?: return@collect
                    // The key is cleared before sending: the state flow would hand the same
                    // location to a new collection on the next view and send it twice.
                    handle["result_location"] = null
                    sendAttachment(MessageContent.Location(picked.title, picked.address, picked.latitude, picked.longitude))
                }
            }
        }
    }

    /** The attach and emoji icons open their panel under the input bar; a second tap closes it. */
    private fun togglePanel(type: PanelType) {
        // The old panel's views are removed first, so switching from one panel to the other
        // replaces it.
        binding.panelFrame.removeAllViews()
        if (openPanel == type) {
            openPanel = null
            binding.panelFrame.isVisible = false
            return
        }
        openPanel = type
        val inflater = LayoutInflater.from(requireContext())
        if (type == PanelType.EMOJI) {
            LayoutConversationEmojiPanelBinding.inflate(inflater, binding.panelFrame, true).emojiList.apply {
                // The emoji grid has 8 columns.
                layoutManager = GridLayoutManager(requireContext(), 8)
                adapter = tuiEmojiPickerAdapter
            }
        } else if (type == PanelType.MORE) {
            val more = LayoutConversationMorePanelBinding.inflate(inflater, binding.panelFrame, true)
            more.albumItem.setOnClickListener {
                // The album allows up to 9 picks, of images and videos together.
                imagePicker.openMediaSelector(
                    ChatBackgroundController.MediaSelectorConfig(ChatBackgroundController.MediaType.IMAGE_AND_VIDEO, maxSelectNum = 9)
                )
            }
            more.videoItem.setOnClickListener {
                imagePicker.openMediaSelector(ChatBackgroundController.MediaSelectorConfig(ChatBackgroundController.MediaType.VIDEO_ONLY, mediaSelectMode = ChatBackgroundController.MediaSelectMode.AUTO))
            }
            // Each photo goes to a new timestamped cache file; see CameraCapture.
            more.cameraItem.setOnClickListener { cameraCapture.launch() }
            more.fileItem.setOnClickListener { filePicker.launch(arrayOf("*/*")) }
            // The picker returns its location under "result_location", collected in initViews.
            more.locationItem.setOnClickListener { navigateMainWithDefaultAnim(R.id.conversationLocationPickerFragment) }
            // Burn messages exist only in C2C chats; the picker returns at once otherwise.
            more.labelText.setOnClickListener { showBurnTypePicker() }
        }
        binding.panelFrame.isVisible = true
    }

    /** Picked images and videos, taken photos and files go out through [ChatAttachmentSender], each send awaited in turn. */
    private val attachmentSender by lazy {
        // Lazy because requireContext() fails before the fragment is attached, and the property is
        // initialized at construction.
        ChatAttachmentSender(requireContext(), { SendAttachmentFunction(viewModel)(it) }, { ToastHelper.showToast(it, ToastType.Confirmation) })
    }

    private fun sendAttachments(send: suspend ChatAttachmentSender.() -> Unit) {
        // Blocked interaction drops the whole batch; otherwise the sends run in the view's scope
        // and stop if the view is destroyed.
        if (!viewModel.isInteractionBlocked()) viewLifecycleOwner.lifecycleScope.launch { attachmentSender.send() }
    }

    /**
     * The result pickers are fields so that they register at construction, since activity result
     * registration must happen before the fragment is started.
     */
    private val imagePicker = ChatBackgroundController(this, onMediaSelected = { media -> sendAttachments { sendResourceList(media) } }, onError = ::showMediaPickError)

    /** A picked file that is not the photo or video asked for. */
    private fun showMediaPickError() {
        if (view != null) ToastHelper.showToast(getString(R.string.media_picker_toast), ToastType.Confirmation)
    }

    /**
     * A cancelled picker gives a null uri and sends nothing.
     */
    private val filePicker = registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        uri?.let { sendAttachments { sendFileAttachment(it) } }
    }

    private val cameraCapture = CameraCapture()

    /** The camera app writes the photo to a cache file through MediaCaptureFileProvider. */
    private inner class CameraCapture {
        private var photo: java.io.File? = null
        // The photo is sent only when the camera reported success and the file is not empty; a
        // cancelled capture leaves an empty file that is not sent.
        private val launcher = registerForActivityResult(ActivityResultContracts.TakePicture()) { taken ->
            photo?.takeIf { taken && it.length() > 0 }?.let { sendAttachments { sendMediaAttachment(it.path) } }
        }

        fun launch() {
            // The file name takes the current time in milliseconds, so each capture gets a new
            // file.
            val file = java.io.File(requireContext().cacheDir, "capture_${System.currentTimeMillis()}.jpg").also { photo = it }
            // The authority must match a FileProvider declared under the package name plus
            // ".media_capture", or getUriForFile throws.
            launcher.launch(FileProvider.getUriForFile(requireContext(), "${requireContext().packageName}.media_capture", file))
        }
    }

    /** A burn image: the picked photo is uploaded and sent as a burn card. */
    private val burnImagePicker = ChatBackgroundController(this, onMediaSelected = { media ->
        media.firstOrNull()?.let { viewModel.sendBurnMessage(it.path, isImage = true) }
    }, onError = ::showMediaPickError)

    /** The burn type picker: text opens the burn input, image picks a photo. */
    private fun showBurnTypePicker() {
        // Only C2C chats offer burn messages.
        if (getConversationType() != ConversationType.C2C) return
        val dialog = Dialog(requireContext())
        val picker = DialogChatBurnTypePickerBinding.inflate(LayoutInflater.from(dialog.context))
        // firstText cancels, secondText opens the text input and thirdText picks one image; each
        // closes the picker first.
        picker.secondText.setOnClickListener { dialog.dismiss(); showBurnInput() }
        picker.thirdText.setOnClickListener {
            dialog.dismiss()
            // Only the first picked item is sent (see burnImagePicker).
            burnImagePicker.openMediaSelector(ChatBackgroundController.MediaSelectorConfig(ChatBackgroundController.MediaType.IMAGE_ONLY, mediaSelectMode = ChatBackgroundController.MediaSelectMode.AUTO))
        }
        picker.firstText.setOnClickListener { dialog.dismiss() }
        dialog.setContentView(picker.root)
        dialog.show()
    }

    private fun sendAttachment(content: MessageContent) {
        // Blocked interaction drops the content without any message.
        if (viewModel.isInteractionBlocked()) return
        viewLifecycleOwner.lifecycleScope.launch { SendAttachmentFunction(viewModel)(content) }
    }

    /** The burn-after-reading input: sent with its button or the keyboard's send action. */
    private fun showBurnInput() {
        if (getConversationType() != ConversationType.C2C) return
        val dialog = Dialog(requireContext())
        val burn = DialogChatBurnInputBinding.inflate(LayoutInflater.from(dialog.context))
        burn.firstText.setOnClickListener(BurnInputSendClickListener(burn, this, dialog))
        burn.inputEditText.setOnEditorActionListener(BurnInputEditorActionListener(burn, this, dialog))
        dialog.setContentView(burn.root)
        dialog.show()
        // Focus is requested in a posted runnable, after the dialog's views are laid out.
        burn.inputEditText.post(FocusEditTextRunnable(dialog, burn))
    }

    private fun sendInputText() {
        val input = binding.inputBar.inputView
        val text = input.text?.toString().orEmpty()
        // Blank text and blocked interaction send nothing, and the input keeps its text.
        if (text.isBlank() || viewModel.isInteractionBlocked()) return
        // The reference is passed before markReference(null) clears it; the reversed order would
        // send the text without its quote or reply.
        viewModel.sendText(text, pendingReference)
        input.setText("")
        markReference(null)
    }

    /** Shows the message that the next text refers to above the input (a tap on it drops it), or hides it for null. */
    private fun markReference(reference: ConversationMessageReference?) {
        pendingReference = reference
        // The old bar is always removed, so at most one reference bar is shown.
        binding.mediaPanel.removeAllViews()
        binding.mediaPanel.isVisible = reference != null
        reference ?: return
        val bar = LayoutChatMessageReplyBinding.inflate(layoutInflater, binding.mediaPanel, true)
        // QUOTE shows the quote label; any other type shows the reply label.
        bar.firstText.setText(if (reference.type == FeedUiState.QUOTE) R.string.layout_message_action_quote else R.string.layout_message_action_reply)
        bar.secondText.text = getString(R.string.quote_format, reference.senderName, reference.preview)
        bar.container.setOnClickListener { markReference(null) }
    }

    // ---- arguments ----

    fun getViewModel(): ConversationMessageViewModel = viewModel

    fun getBinding(): FragmentConversationMessageBinding = binding

    /**
     * valueOf throws on a missing or unknown name, which runCatching turns into C2C; for example
     * "GROUP" gives GROUP, and no argument gives "" and so C2C.
     */
    fun getConversationType(): ConversationType =
        runCatching { ConversationType.valueOf(arguments?.getString(ARG_CONVERSATION_TYPE).orEmpty()) }
            .getOrDefault(ConversationType.C2C)

    fun getConversationId(): String = arguments?.getString(ARG_TARGET_ID).orEmpty()

    fun getPeerUserId(): String = if (getConversationType() == ConversationType.C2C) getConversationId() else ""

    /**
     * Falls back from the argument title to the view model's title, then to the conversation id.
     */
    fun conversationTitleOf(): String =
        arguments?.getString(ARG_TITLE).orEmpty().ifBlank { viewModel.conversationTitle.ifBlank { getConversationId() } }

    /**
     * A blank sender name falls back to the SDK message's sender.
     */
    fun senderNameOf(message: ChatMessage): String = message.senderName.ifBlank { message.sdkMessage?.sender.orEmpty() }

    /**
     * Text and mention messages give their own text; other kinds give the SDK message's summary,
     * or "" without one. This text is used for copying and quoting.
     */
    fun displayNameOf(message: ChatMessage): String = when (val content = message.content) {
        is MessageContent.Text -> content.content
        is MessageContent.Mention -> content.content
        else -> message.sdkMessage?.messageSummary.orEmpty()
    }

    /**
     * The values are read when the handler runs, not when it is built, so a later friend state is
     * used.
     */
    fun getActionHandler(): ActionHandler = ActionHandler {
        navigateMainWithDefaultAnim(
            ResourceIds.conversationSettingsFragment,
            ConversationSettingsFragment.createArguments(
                getConversationType(),
                getConversationId(),
                conversationTitleOf(),
                viewModel.chatCapabilitiesFlow().value.isFriend
            )
        )
    }

    // ---- the list ----

    fun getConversationMessageAdapter(): ConversationMessageAdapter = conversationMessageAdapter

    fun getMessageLayoutManager(): LinearLayoutManager = messageLayoutManager

    fun isInitialLoad(): Boolean = initialLoad

    fun pendingAnchor(): String? = anchorMessageId

    fun highlightedMessageId(): String? = highlightedId

    fun getHighlightedMessageId(): String? = highlightedId

    fun showLoading() {
        binding.refreshLayout.showRefreshing()
    }

    /** The message shown at the top before an update, to keep it in place when history is added. */
    fun findAnchorMessage(items: List<InboxItem>): ChatMessage? {
        // With no visible item the position is -1, getOrNull gives null, and so does any item that
        // is not a message.
        val first = messageLayoutManager.findFirstVisibleItemPosition()
        return items.getOrNull(first)?.let { (it as? InboxItem.MessageItem)?.entity }
    }

    fun hasNewMessages(oldCount: Int): Boolean = conversationMessageAdapter.itemCount > oldCount

    fun isNearBottom(): Boolean {
        val last = messageLayoutManager.findLastVisibleItemPosition()
        // -1 (nothing laid out) counts as near the bottom; otherwise the last two rows count. For
        // example, with 10 items the last visible 8 or 9 is near and 7 is not.
        return last == RecyclerViewNoPosition || last >= conversationMessageAdapter.itemCount - 2
    }

    fun scrollToHighlightedMessage() {
        val id = highlightedId ?: return
        // Does nothing when no highlight id is set or the message is not in the list.
        val index = conversationMessageAdapter.items.indexOfFirst { (it as? InboxItem.MessageItem)?.entity?.id == id }
        if (index >= 0) messageLayoutManager.scrollToPositionWithOffset(index, 0)
    }

    /** After the list took the new messages: the first load and new messages at the bottom scroll down. */
    fun applyMessageUpdate(oldCount: Int, anchor: ChatMessage?, messages: List<ChatMessage>, animate: Boolean, highlight: Boolean) {
        binding.refreshLayout.finishRefresh()
        val count = conversationMessageAdapter.itemCount
        // Scrolls to the bottom on the first load, on a highlight, or when animate is set and the
        // list grew; for example oldCount 20 and count 23 with animate scroll to position 22. A
        // grow without animate keeps the position.
        if (count > 0 && (initialLoad || (animate && oldCount < count) || highlight)) {
            binding.messageList.scrollToPosition(count - 1)
        }
        // Only the anchor's id is kept; a null anchor clears it.
        anchorMessageId = anchor?.id
        initialLoad = false
    }

    fun postLayout(action: () -> Unit) {
        // The action runs after the list's next layout rather than at once.
        binding.messageList.post(PredrawRunnable(binding.messageList, this, binding, action))
    }

    fun reloadMessages() {
        binding.messageList.invalidateItemDecorations()
    }

    /** Pulling the list down loads older messages. */
    fun refresh() {
        viewModel.loadMoreHistory()
    }

    /**
     * Returns the binding only while the view exists, the fragment is added and the binding is
     * still the instance the caller captured; posted work on an old view gets null.
     */
    fun bindingIfActive(tag: String, expected: FragmentConversationMessageBinding): FragmentConversationMessageBinding? =
        if (view != null && isAdded && binding === expected) expected else null

    fun findMotionTarget(tag: String, expected: FragmentConversationMessageBinding): MotionLayout? =
        bindingIfActive(tag, expected)?.motionTop

    // ---- input and panels ----

    fun isInputExpanded(): Boolean = inputExpanded

    fun activePanel(): PanelType? = openPanel

    /**
     * 0 while the panel is hidden, so no offset applies.
     */
    fun panelOffset(): Int = if (binding.panelFrame.isVisible) binding.panelFrame.height else 0

    fun applyPanelOffset(offset: Int) {
        // The list moves up by the panel's height; an offset of 300 gives translationY -300.
        binding.messageList.translationY = -offset.toFloat()
    }

    fun onPanelResized() {
        // Keeps the newest message in view when the user was already at the bottom; otherwise the
        // position stays.
        if (isNearBottom() && conversationMessageAdapter.itemCount > 0) {
            binding.messageList.scrollToPosition(conversationMessageAdapter.itemCount - 1)
        }
    }

    fun updateChatCapabilities(capabilities: ConversationMessageViewModel.ChatCapabilities) {
        // A null text unblocks the input bar; the call icon appears only when calls are allowed.
        binding.inputBar.setInteractionBlocked(if (capabilities.canSend) null else "暂时无法发送消息")
        binding.voiceImage.isVisible = capabilities.canCall
    }

    fun updateBurnSendLoading(isLoading: Boolean) {
        binding.sendImage.isEnabled = !isLoading
    }

    fun showDialog(layoutId: Int) {
        // 0 means no layout, and no dialog opens.
        if (layoutId == 0) return
        // Any earlier call picker is dismissed, so only one is open at a time.
        callDialog?.dismiss()
        val dialog = Dialog(requireContext())
        // The call type picker: audio, video, or cancel.
        val picker = DialogCallTypePickerBinding.bind(LayoutInflater.from(dialog.context).inflate(layoutId, null))
        // firstText starts an audio call, thirdText a video call and secondText cancels; the
        // inflated layout must hold the views DialogCallTypePickerBinding expects.
        picker.firstText.setOnClickListener(AudioCallClickListener(dialog, this))
        picker.thirdText.setOnClickListener(VideoCallClickListener(dialog, this))
        picker.secondText.setOnClickListener { dialog.dismiss() }
        dialog.setContentView(picker.root)
        callDialog = dialog.apply { show() }
    }

    fun dismissCallDialog() {
        callDialog?.dismiss()
        callDialog = null
    }

    fun startCall(mediaType: TUICallDefine.MediaType) {
        // Calls only go to a C2C peer, whose user id is the conversation id.
        if (getConversationType() != ConversationType.C2C) return
        TUICallKit.createInstance(requireContext()).call(getPeerUserId(), mediaType)
    }

    /** A voice bubble's tap plays its sound (a second tap stops it); the playing bubble is the highlighted one. */
    private fun playVoice(message: ChatMessage) {
        // A second tap on the bubble that is playing stops it. A tap on another bubble stops the
        // current sound and starts the new one.
        val again = voicePlayer != null && highlightedId == message.id
        stopVoicePlayback()
        if (again) return
        viewLifecycleOwner.lifecycleScope.launch {
            // Nothing plays when the view model gives no file.
            val path = viewModel.voiceFile(message) ?: return@launch
            val player = MediaPlayer()
            runCatching {
                player.setDataSource(path)
                // Only the current player stops playback on completion, so a finished older player
                // cannot clear a newer one.
                player.setOnCompletionListener { if (voicePlayer === it) stopVoicePlayback() }
                player.prepare()
                player.start()
            }.onFailure {
                // A player that fails to load or start is released and nothing is highlighted.
                player.release()
                return@launch
            }
            // Stops anything started while this coroutine waited for the file, so only one player
            // exists at a time.
            stopVoicePlayback()
            voicePlayer = player
            highlightedId = message.id
            conversationMessageAdapter.setHighlightedMessageId(message.id)
        }
    }

    /**
     * Safe to call when nothing plays: it returns at once. It releases the player and clears the
     * highlight in the fragment and the adapter.
     */
    fun stopVoicePlayback() {
        val player = voicePlayer ?: return
        voicePlayer = null
        player.release()
        highlightedId = null
        conversationMessageAdapter.setHighlightedMessageId(null)
    }

    fun addSelectedUsers(userIds: List<String>, peerUserId: String) {
        // The picker's defaults (no arguments): pick friends, results under "selected_user_ids".
        navigateMainWithDefaultAnim(ResourceIds.chooseFriendsDestination)
    }

    // ---- selection, forwarding, burn ----

    /** Long press on a message: copy, forward, select several, delete. */
    private fun showMessageActions(anchor: View, message: ChatMessage) {
        // Copy, forward, quote and reply are refused for risky and burn messages; multi select is
        // refused only for risky ones. Voice to text is offered only for voice messages, and is
        // marked as converting while it loads.
        val allowContent = !message.hasRiskContent && message.content !is MessageContent.BurnAfterReading
        messageActionPopup?.dismiss()
        // Any open action popup is dismissed first, so only one is shown.
        messageActionPopup = MessageActionPopup(
            activity = requireActivity(),
            copyAction = {
                val clipboard = requireContext().getSystemService(ClipboardManager::class.java)
                clipboard?.setPrimaryClip(ClipData.newPlainText("message", displayNameOf(message)))
            },
            forwardAction = { forwardMessages(MessageForwardRequest(mode = ForwardMode.INDIVIDUAL, messages = listOf(message))) },
            multiSelectAction = { conversationMessageAdapter.enterMultiSelectMode(message) },
            quoteAction = { markReference(ConversationMessageReference(message.id, senderNameOf(message), displayNameOf(message), FeedUiState.QUOTE)) },
            replyAction = { markReference(ConversationMessageReference(message.id, senderNameOf(message), displayNameOf(message), FeedUiState.REPLY)) },
            deleteAction = { showDeleteDialog(listOf(message), fromSelection = false) },
            allowContentActions = allowContent,
            allowMultiSelect = !message.hasRiskContent,
            voiceToTextAction = if (message.hasVoice()) {
                { viewModel.convertVoiceToText(message, AudioTranscriptionRepository(requireContext())::transcribeFile) }
            } else null,
            convertingVoice = message.voiceToTextState == LoadState.Loading
        ).also { it.show(anchor) }
    }

    /** The tools bar of the multi-selection: Forward (one by one or merged) and Delete take the chosen messages; back leaves the mode. */
    private val leaveSelection = object : OnBackPressedCallback(false) {
        // Back leaves multi select only while this callback is enabled; onSelectionChanged keeps
        // it enabled only during multi select mode.
        override fun handleOnBackPressed() = resetSelectionMode()
    }

    private fun bindSelectionTools() {
        leaveSelection.isEnabled = false
        // Tied to the view's lifecycle, so the callback is removed with the view.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, leaveSelection)
        binding.leftLayout.setOnClickListener {
            // An empty selection opens no dialog.
            val messages = conversationMessageAdapter.getSelectedMessages().ifEmpty { return@setOnClickListener }
            val dialog = Dialog(requireContext())
            val picker = DialogConversationMultiForwardBinding.inflate(LayoutInflater.from(dialog.context))
            picker.forwardFirstOptionText.setOnClickListener(ForwardClickListener(dialog, this, messages))
            picker.forwardSecondOptionText.setOnClickListener(ForwardConfirmClickListener(dialog, this, messages))
            picker.cancelText.setOnClickListener { dialog.dismiss() }
            dialog.setContentView(picker.root)
            dialog.show()
        }
        binding.rightLayout.setOnClickListener {
            showDeleteDialog(conversationMessageAdapter.getSelectedMessages().ifEmpty { return@setOnClickListener }, fromSelection = true)
        }
    }

    private fun showDeleteDialog(messages: List<ChatMessage>, fromSelection: Boolean) {
        val dialogBinding = DialogConversationMessageDeleteBinding.inflate(layoutInflater)
        // Delete for everyone is offered only when every message was sent by this user and sent
        // successfully; otherwise the checkbox stays hidden.
        val forEveryone = messages.all { it.sender == ChatSender.SELF && it.sendState == SendState.SUCCESS }
        dialogBinding.deleteMessageCheckBox.isVisible = forEveryone
        val dialog = AlertDialog.Builder(requireContext()).setView(dialogBinding.root).create()
        dialogBinding.cancelText.setOnClickListener { dialog.dismiss() }
        // The single path uses messages.single(), which holds because showMessageActions passes
        // exactly one message.
        dialogBinding.confirmText.setOnClickListener(
            if (fromSelection) DeleteMessagesClickListener(dialog, this, messages, forEveryone, dialogBinding)
            else DeleteSingleMessageClickListener(dialog, this, messages.single(), forEveryone, dialogBinding)
        )
        dialog.show()
    }

    fun resetSelectionMode() {
        conversationMessageAdapter.exitMultiSelectMode()
        binding.toolsLayout.isVisible = false
    }

    /** Keeps the messages to forward and opens the target picker; the picked targets come back as a result. */
    fun forwardMessages(request: MessageForwardRequest) {
        // The request is kept in the view model while the target picker is open. The picked
        // targets come back under "forward_selected_targets", collected in initViews.
        viewModel.setPendingForwardRequest(request)
        resetSelectionMode()
        navigateMainWithDefaultAnim(ResourceIds.forwardTargetFragment, null)
    }

    fun sendForwardRequest(request: MessageForwardRequest) = forwardMessages(request)

    /** An image card opens the media preview; a text card opens the viewer dialog, read once and shown for its seconds. */
    fun showBurnMessageViewer(message: ChatMessage) {
        // Image burn cards open the media preview by message id and show no dialog.
        if ((message.content as? MessageContent.BurnAfterReading)?.isImage == true) {
            navigateMainWithDefaultAnim(
                ResourceIds.conversationMediaPreview,
                ConversationMediaPreviewFragment.createBurnBundle(message.id)
            )
            return
        }
        // An earlier viewer is closed, so only one is open.
        burnViewerDialog?.dismiss()
        val dialog = Dialog(requireContext())
        val viewer = DialogChatBurnViewerBinding.inflate(LayoutInflater.from(dialog.context))
        // The holders let the dismiss listener, built before the job, timer and monitor exist,
        // stop whichever of them was later created.
        val job = Ref.ObjectRef<Job?>()
        val timer = Ref.ObjectRef<CountdownTimer?>()
        val monitor = Ref.ObjectRef<ScreenCaptureMonitor?>()
        dialog.setContentView(viewer.root)
        // FLAG_SECURE keeps the dialog's content out of screenshots and screen recordings.
        dialog.window?.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        dialog.setOnDismissListener(BurnViewerDismissListener(job, timer, monitor, viewer, this, message))
        monitor.element = ScreenCaptureMonitor(requireActivity(), viewLifecycleOwner.lifecycleScope, DialogShownAction(dialog, this, message)).apply { start() }
        burnViewerDialog = dialog.apply { show() }
        job.element = viewLifecycleOwner.lifecycleScope.launch {
            val response = viewModel.readBurnMessage(message.id)
            val text = response?.getPreviewValue()
            // A failed read or an empty preview shows a toast and closes the dialog, which runs
            // the dismiss listener.
            if (text == null) {
                ToastHelper.showToast(getString(R.string.burn_message_unavailable), ToastType.Confirmation)
                dialog.dismiss()
                return@launch
            }
            viewer.firstText.text = text
            // A received message goes after at most five seconds; the sender's own stays until closed.
            val seconds = if (message.sender == ChatSender.SELF) null else response.disappearSeconds?.takeIf { it > 0 }?.coerceAtMost(5)
            timer.element = CountdownTimer(viewLifecycleOwner.lifecycleScope, seconds, CountdownTickAction(viewer, this@ConversationMessageFragment), BurnDismissAction(viewer, dialog))
                .apply { start() }
        }
    }

    /**
     * Ends recording and playback and closes the popup and dialogs that belong to this view before
     * the base class tears it down.
     */
    override fun onDestroyView() {
        dictation?.stopRecordingIfActive()
        stopVoicePlayback()
        messageActionPopup?.dismiss()
        messageActionPopup = null
        burnViewerDialog?.dismiss()
        burnViewerDialog = null
        // The next view loads the background again.
        chatBackground = null
        dismissCallDialog()
        super.onDestroyView()
    }

    companion object {
        const val ARG_CONVERSATION_TYPE = "conversation_type"
        const val ARG_TARGET_ID = "target_id"
        const val ARG_TITLE = "conversation_title"
        const val ARG_SHOW_ID = "show_id"
        const val ARG_HIGHLIGHT_MESSAGE_ID = "highlight_message_id"
        /**
         * The position RecyclerView reports when nothing is laid out; isNearBottom treats it as
         * the bottom.
         */
        private const val RecyclerViewNoPosition = -1

        /**
         * The type is stored by name and read back by getConversationType; title and showId
         * default to "".
         */
        fun createArgs(
            conversationType: ConversationType,
            targetId: String,
            title: String = "",
            showId: String = "",
        ): Bundle = bundleOf(
            ARG_CONVERSATION_TYPE to conversationType.name,
            ARG_TARGET_ID to targetId,
            ARG_TITLE to title,
            ARG_SHOW_ID to showId,
        )

        fun createArguments(conversationType: ConversationType, targetId: String, title: String): Bundle =
            createArgs(conversationType, targetId, title)

        /**
         * Same bundle as the other overload; only the order of parameters differs.
         */
        fun createArguments(conversationId: String, title: String, conversationType: ConversationType): Bundle =
            createArgs(conversationType, conversationId, title)

        /**
         * Returns the arguments bundle, not a fragment.
         */
        fun newInstance(conversationType: ConversationType, targetId: String, title: String): Bundle =
            createArgs(conversationType, targetId, title)

        /** Sends the burn-after-reading text typed in the burn input dialog. */
        fun submitBurnInput(binding: DialogChatBurnInputBinding, fragment: ConversationMessageFragment, dialog: Dialog) {
            // Text that is empty after trimming keeps the dialog open and sends nothing.
            val text = binding.inputEditText.text?.toString()?.trim().orEmpty()
            if (text.isEmpty()) return
            fragment.getViewModel().sendBurnMessage(text)
            dialog.dismiss()
        }
    }
}
