/*
 * Keeps one conversation's messages as ChatMessage rows, merges SDK history pages and live updates
 * into them, and republishes the list as a Loaded state. start launches collectors for the
 * repository and friend streams; those collectors and the task objects call back into the public
 * setters and update methods here. The private messages list is the single source of truth: each
 * change replaces it through setMessageList and then calls refreshState, which overlays display
 * names, voice-to-text states and viewed burn ids before publishing. Nothing is published while
 * the loading flag is set, so the first page must arrive and setLoading(false) must be called
 * before the screen leaves Loading. Toasts, burn-send progress and chat capabilities travel on
 * their own flows.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.core.util.AppParamConfigManager
import com.dx.show.app.data.repository.FriendRepository
import com.dx.show.app.data.repository.FriendStatus
import com.dx.show.app.core.util.BurnCardParser
import androidx.lifecycle.viewModelScope
import app.logging.CrashLogger
import app.model.ChatMessage
import app.model.ChatSender
import app.model.ConversationMessageReference
import com.dx.show.app.core.util.ChatMessageReferenceCodec
import app.model.ConversationType
import app.model.ForwardMode
import app.model.InboxItem
import app.model.LoadState
import app.model.MessageContent
import app.model.MessageForwardRequest
import app.model.ReadReceiptState
import app.model.SendState
import com.dx.show.app.core.util.GroupName
import com.dx.show.app.core.util.buildInboxItems
import com.dx.show.app.core.util.messageSummary
import com.dx.show.app.data.model.ToastType
import com.dx.show.app.data.model.entities.BurnMessageReadRequest
import com.dx.show.app.data.model.entities.BurnMessageReadResponse
import com.dx.show.app.data.repository.BurnMessageRepository
import com.dx.show.app.data.repository.MessageRepository
import com.dx.show.app.model.MessageForwardTarget
import com.dx.show.core.base.vm.BaseViewModel
import com.tencent.imsdk.v2.V2TIMCallback
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.imsdk.v2.V2TIMMessageReceipt
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/**
 * One conversation's messages: the history page, new and changed messages from the IM SDK,
 * sending (text and attachments), deleting, forwarding and the burn-after-reading views. The
 * screen reads [messageStateFlow], [eventFlow] and [chatCapabilitiesFlow].
 */
class ConversationMessageViewModel : BaseViewModel() {

    /**
     * The screen stays in Loading until refreshState runs with the loading flag cleared.
     */
    sealed interface ConversationMessageState {
        data object Loading : ConversationMessageState

        /**
         * refreshState fills both hasMore and footerState from hasMoreHistory, and isRefreshing
         * from loadingHistory. items are the same rows as messages, grouped by buildInboxItems.
         */
        data class Loaded(
            val items: List<InboxItem>,
            val messages: List<ChatMessage>,
            val isRefreshing: Boolean = false,
            val hasMore: Boolean = true,
            val footerState: Boolean = true,
            val lastRefreshTime: Long = 0L
        ) : ConversationMessageState
    }

    /**
     * eventFlow maps every toast emitted on the private toasts flow into a ShowToast with the same
     * message and type.
     */
    sealed interface ConversationEvent {
        data class ShowToast(val message: String, val type: ToastType = ToastType.Confirmation) : ConversationEvent
    }

    sealed interface UiEvent {
        data class ToastEvent(val message: String, val type: ToastType = ToastType.Confirmation) : UiEvent
    }

    /** What the input bar offers in this conversation. */
    data class ChatCapabilities(
        val canSend: Boolean = true,
        val canCall: Boolean = false,
        val isFriend: Boolean = true
    )

    /**
     * Set by start; the title can later change through setGroupName, setConversationTitle or
     * updateTitle.
     */
    var conversationType: ConversationType = ConversationType.C2C
        private set
    var conversationId: String = ""
        private set
    var conversationTitle: String = ""
        private set

    private val mutableState = MutableStateFlow<ConversationMessageState>(ConversationMessageState.Loading)
    val state: StateFlow<ConversationMessageState> = mutableState.asStateFlow()
    /**
     * With no replay, a toast emitted while nothing collects is dropped. While collectors are
     * active, up to 16 toasts can wait before tryEmit returns false and the toast is lost.
     */
    private val toasts = MutableSharedFlow<UiEvent.ToastEvent>(extraBufferCapacity = 16)
    private val capabilities = MutableStateFlow(ChatCapabilities())
    private val burnLoading = MutableStateFlow(false)
    /**
     * Keyed by the sender's user id; refreshState uses an entry in place of the row's own
     * senderName.
     */
    private val displayNames = mutableMapOf<String, String>()
    /**
     * Keyed by message id; voiceFile reads the local file path from the text of a Success entry.
     */
    private val voiceStates = mutableMapOf<String, LoadState>()
    /**
     * Keyed by message id; refreshState overrides each row's voiceToTextState with its entry here.
     */
    private val voiceTextStates = mutableMapOf<String, LoadState>()
    /**
     * One job per message id. removeLocal and cancelBurnMessage cancel the job and remove its
     * entry.
     */
    private val downloadJobs = mutableMapOf<String, Job>()
    /**
     * Ids marked viewed during this view model's life; the set's add returns false for a repeated
     * id, so a repeat causes no extra publish.
     */
    private val burnViewed = mutableSetOf<String>()
    /**
     * Kept unique by id and oldest first whenever it passes through mapList.
     */
    private var messages: List<ChatMessage> = emptyList()
    private var pendingForward: MessageForwardRequest? = null
    /**
     * The msgID of the oldest message loaded so far; it stays null until the first history page
     * sets it.
     */
    private var historyCursor: String? = null
    private var hasMoreHistory = true
    /**
     * Starts true, so refreshState publishes nothing until setLoading(false) is called.
     */
    private var loading = true
    private var loadingHistory = false
    private var initialLoaded = false
    private var lastLoadTime = 0L
    /**
     * isFriend defaults to true; friendResolved stays false until setFlag(true) is called.
     */
    private var isFriend = true
    private var friendResolved = false
    private var groupName: GroupName? = null
    private var started = false

    /** Opens the conversation once: loads the newest page and follows new messages and clears. */
    fun start(type: ConversationType, targetId: String, title: String) {
        // A repeat call for the same type and id returns here, so that conversation's collectors
        // and first load are launched only once.
        if (started && type == conversationType && targetId == conversationId) return
        started = true
        conversationType = type
        conversationId = targetId
        conversationTitle = title
        // Each stream runs in its own viewModelScope coroutine, so every one of them is cancelled
        // when the view model is cleared.
        viewModelScope.launch { MessageRepository.incomingMessages().collect(IncomingMessageCollector(this@ConversationMessageViewModel)) }
        viewModelScope.launch { MessageRepository.outgoingMessages().collect(SendResultCollector(this@ConversationMessageViewModel)) }
        viewModelScope.launch { MessageRepository.messageStatuses().collect(MessageStatusCollector(this@ConversationMessageViewModel)) }
        viewModelScope.launch { MessageRepository.readReceipts().collect(ReadReceiptsCollector(this@ConversationMessageViewModel)) }
        viewModelScope.launch { MessageRepository.clearEvents().collect(ConversationClearCollector(this@ConversationMessageViewModel)) }
        viewModelScope.launch { FriendRepository.friendshipRelationStates.collect(FriendStatusCollector(this@ConversationMessageViewModel)) }
        // A friend made before this login has no recorded state: the IM SDK answers, and the call state follows as on a change.
        if (type == ConversationType.C2C) viewModelScope.launch {
            // runCatching swallows any failure, so a failed lookup emits nothing and the friend
            // state comes only from the relation stream.
            runCatching { IsFriendLambda(targetId)() }.onSuccess {
                FriendStatusCollector(this@ConversationMessageViewModel).emit(mapOf(targetId to if (it) FriendStatus.FRIEND else FriendStatus.NOT_FRIEND))
            }
        }
        viewModelScope.launch { AppParamConfigManager.flagsFlow.collect(SyncStateCollector(this@ConversationMessageViewModel)) }
        // Set before the first load starts, so loadMoreHistory returns early until that load
        // clears the flag, and Loaded reports isRefreshing in the meantime.
        loadingHistory = true
        // LoadMessagesTask is invoked with the launched coroutine as its scope.
        viewModelScope.launch { LoadMessagesTask(type, targetId, this@ConversationMessageViewModel)(this) }
    }

    fun messageStateFlow(): StateFlow<ConversationMessageState> = state

    fun eventFlow(): Flow<ConversationEvent> = toasts.map { ConversationEvent.ShowToast(it.message, it.type) }

    fun chatCapabilitiesFlow(): StateFlow<ChatCapabilities> = capabilities.asStateFlow()

    /**
     * Hands out the mutable flow itself, so callers can emit toasts as well as collect them.
     */
    fun toastFlow(): MutableSharedFlow<UiEvent.ToastEvent> = toasts

    fun observeBurnLoading(): SharedFlow<Boolean> = burnLoading.asSharedFlow()

    /**
     * Always Dispatchers.Default.
     */
    fun dispatcher(): CoroutineDispatcher = Dispatchers.Default

    fun messageList(): List<ChatMessage> = messages

    /**
     * Only replaces the list; callers must call refreshState afterwards to publish the change.
     */
    fun setMessageList(list: List<ChatMessage>) {
        messages = list
    }

    fun voiceStates(): MutableMap<String, LoadState> = voiceStates

    fun downloadJobs(): MutableMap<String, Job> = downloadJobs

    // ---- the list ----

    /** Publishes the current messages as list rows; once the first page is in, a row's own update (true) publishes too. */
    fun setLoading(value: Boolean) {
        // Before the first page arrives, setLoading(true) sets the flag and nothing is published,
        // while setLoading(false) publishes. Once setInitialLoaded(true) has been called,
        // setLoading(true) also leaves the flag false and publishes.
        loading = value && !initialLoaded
        refreshState()
    }

    fun refreshState() {
        // While loading, the previously published state stays unchanged.
        if (loading) return
        // A row without sdkMessage looks up displayNames under the empty key. burnViewed is true
        // if either the message or the local set says so.
        val shown = messages.map { message ->
            message.copy(
                senderName = displayNames[message.sdkMessage?.sender.orEmpty()] ?: message.senderName,
                voiceToTextState = voiceTextStates[message.id] ?: message.voiceToTextState,
                burnViewed = message.burnViewed || message.id in burnViewed
            )
        }
        mutableState.value = ConversationMessageState.Loaded(
            items = buildInboxItems(shown),
            messages = shown,
            isRefreshing = loadingHistory,
            hasMore = hasMoreHistory,
            footerState = hasMoreHistory,
            lastRefreshTime = lastLoadTime
        )
    }

    /**
     * This setter and the next two only store their value; none of them publishes.
     */
    fun setLoadingHistory(value: Boolean) {
        loadingHistory = value
    }

    fun setInitialLoaded(value: Boolean) {
        initialLoaded = value
    }

    fun setLastLoadTime(time: Long) {
        lastLoadTime = time
    }

    /** Messages of this conversation that the list shows (excluded ones are dropped). */
    fun mapToUi(messages: List<V2TIMMessage>): List<V2TIMMessage> =
        messages.filter(::isRelevant).filterNot(MessageRepository::isExcludedMessage)

    /** One row per message id, oldest first. */
    fun mapList(list: List<ChatMessage>): List<ChatMessage> =
        list.associateBy { it.id }.values.sortedBy { it.timestamp }

    /**
     * For example, a page [m1, m2] sets the cursor to m1. An empty page keeps the old cursor and
     * sets hasMoreHistory to false, which stops loadMoreHistory.
     */
    fun updateHistoryCursor(page: List<V2TIMMessage>) {
        // Pages come oldest first, so the first message is where the next page ends.
        historyCursor = page.firstOrNull()?.msgID ?: historyCursor
        hasMoreHistory = page.isNotEmpty()
    }

    /** The read receipts of the user's own burn cards on the page: whether the receiver has opened each. */
    fun onMessagesLoaded(page: List<V2TIMMessage>) {
        // Only the user's own burn cards that ask for a read receipt are queried; if a page has
        // none, no coroutine is started.
        val burnCards = page.filter { it.isSelf && it.isNeedReadReceipt && BurnCardParser.isBurnCardMessage(it) }
        if (burnCards.isEmpty()) return
        viewModelScope.launch {
            // A failure here is only logged, so the affected rows keep their current receipt
            // state. Cancellation is rethrown so the coroutine can stop.
            try {
                applyReadReceipts(BurnReadReceiptsRef(MessageRepository)(burnCards))
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                CrashLogger.error("ConversationMessageVM", "Load burn read receipts failed", e)
            }
        }
    }

    fun persistList(page: List<V2TIMMessage>) = Unit

    /** The conversation is on screen: its unread messages count as read. */
    fun onInitialHistoryLoaded() {
        // Marks the whole conversation read through the IM SDK, choosing the C2C or group call by
        // conversation type.
        markRead()
        // The friend state and switches that came while the history loaded skipped the call state.
        if (isEnabledState() && AppParamConfigManager.isAnyFlagEnabled()) loadCallState(sync = true)
    }

    /** Loads the page before the oldest shown message. */
    fun loadMoreHistory() {
        // This ignores a request while a load is running and after an empty page or a clear has
        // set hasMoreHistory to false.
        if (loadingHistory || !hasMoreHistory) return
        loadingHistory = true
        // Publishes isRefreshing = true before the request is made.
        refreshState()
        viewModelScope.launch {
            try {
                // Asks for 20 messages, ending at historyCursor.
                val page = MessageRepository.loadHistory(conversationType, conversationId, 20, historyCursor)
                // The new page is placed in front of the current rows. associateBy keeps the last
                // row for each id, so when an id appears in both, the row already shown wins over
                // the one from the page.
                setMessageList(mapList(mapToUi(page).map { toUiMessage(it) } + messages))
                // onMessagesLoaded gets the raw page, including excluded messages, and the cursor
                // moves only after the merge.
                onMessagesLoaded(page)
                updateHistoryCursor(page)
                lastLoadTime = System.currentTimeMillis()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                CrashLogger.error("ConversationMessageVM", "Load history failed", e)
            } finally {
                // Runs even after a failure, so the flag is cleared and a later call can retry.
                loadingHistory = false
                refreshState()
            }
        }
    }

    // ---- incoming and changed messages ----

    fun isRelevant(message: V2TIMMessage): Boolean = when (conversationType) {
        // A group message matches on group id alone.
        ConversationType.GROUP -> message.groupID == conversationId
        // For a C2C message, the peer is userID when the message is the user's own and sender
        // otherwise. For example, the user's own message to "u1" matches conversation "u1" through
        // userID.
        ConversationType.C2C -> message.groupID.isNullOrBlank() &&
            (if (message.isSelf) message.userID else message.sender) == conversationId
    }

    fun shouldHandle(message: V2TIMMessage): Boolean = !MessageRepository.isExcludedMessage(message)

    /** A message arrived while the conversation is open: it is read at once. */
    fun onIncoming(message: V2TIMMessage) {
        // Nothing is marked read before the first page is in, or for the user's own messages.
        if (initialLoaded && !message.isSelf) markRead()
    }

    fun persistIncoming(message: V2TIMMessage): Boolean = true

    fun refreshConversation() {
        viewModelScope.launch {
            // Fetches this conversation and passes it to updateConversations. Any failure leaves
            // the conversations untouched.
            runCatching { MessageRepository.getConversation(conversationType, conversationId) }
                .getOrNull()?.let { MessageRepository.updateConversations(listOf(it)) }
        }
    }

    fun addMessage(message: ChatMessage) = upsertMessage(message)

    fun upsertMessage(message: ChatMessage) {
        // Replaces any row with the same id, then re-sorts by timestamp.
        setMessageList(mapList(messages.filterNot { it.id == message.id } + message))
        refreshState()
    }

    fun updateStatus(messageId: String, status: MessageRepository.SendStatus) {
        // An unknown id leaves the list as it is, but the state is still republished.
        setMessageList(messages.map { if (it.id == messageId) it.copy(sendState = status.toSendState()) else it })
        refreshState()
    }

    fun applyReadReceipts(receipts: List<V2TIMMessageReceipt>) {
        // Only receipts with isPeerRead count; if none do, nothing changes and nothing is
        // published.
        val read = receipts.filter { it.isPeerRead }.map { it.msgID }.toSet()
        if (read.isEmpty()) return
        setMessageList(messages.map { if (it.id in read) it.copy(readReceiptState = ReadReceiptState.READ) else it })
        refreshState()
    }

    /**
     * Drops the voice caches and cancels any download for the id. The row itself stays in the
     * list, and nothing is republished.
     */
    fun removeLocal(messageId: String) {
        voiceStates.remove(messageId)
        voiceTextStates.remove(messageId)
        downloadJobs.remove(messageId)?.cancel()
    }

    /** The history was cleared elsewhere (settings): the list empties. */
    fun clearConversation() {
        setMessageList(emptyList())
        // A cleared list loads no more history, because loadMoreHistory checks hasMoreHistory.
        hasMoreHistory = false
        refreshState()
    }

    fun setGroupName(value: GroupName?) {
        groupName = value
        // A null or blank group name leaves the current title in place.
        value?.name?.takeIf { it.isNotBlank() }?.let { conversationTitle = it }
    }

    fun setConversationTitle(title: String) {
        conversationTitle = title
    }

    fun updateTitle(title: String) = setConversationTitle(title)

    /**
     * The profile is not read; the call only republishes the list.
     */
    fun applyPeerProfile(profile: Any) = refreshState()

    /** Display names of group members by user id, shown as sender names. */
    fun applyDisplayNames(targetId: String, names: Map<String, String>) {
        // Names meant for another conversation are ignored.
        if (targetId != conversationId) return
        displayNames.putAll(names)
        refreshState()
    }

    fun setFriend(value: Boolean) {
        isFriend = value
        // This can only turn calling off: becoming a friend again leaves canCall false until
        // loadCallState runs. For example, {canCall = true} with value = false gives canCall =
        // false.
        capabilities.value = capabilities.value.copy(isFriend = value, canCall = capabilities.value.canCall && value)
    }

    fun setFlag(value: Boolean) {
        friendResolved = value
    }

    /**
     * True only once the friend state has been resolved and says the peer is a friend.
     */
    fun isEnabledState(): Boolean = friendResolved && isFriend

    fun isLoadingFlag(): Boolean = loadingHistory

    /** Calls are offered to friends only. */
    fun loadCallState(sync: Boolean) {
        // sync is not read. canCall is recomputed from scratch as C2C and friend, so it can turn
        // on again here.
        capabilities.value = capabilities.value.copy(canCall = conversationType == ConversationType.C2C && isFriend)
    }

    fun isInteractionBlocked(): Boolean = !capabilities.value.canSend

    // ---- sending ----

    /** Sends a text message, quoting or replying to [reference] when given; its row follows the send's states ([SendResultCollector]). */
    fun sendText(text: String, reference: ConversationMessageReference? = null) {
        val content = text.trim()
        // Whitespace-only text sends nothing.
        if (content.isEmpty()) return
        val message = V2TIMManager.getMessageManager().createTextMessage(content)
        // The quoted or replied message travels in the message's cloudCustomData as JSON.
        reference?.let { message.cloudCustomData = ChatMessageReferenceCodec.buildMessageReferenceJson(it) }
        // The call returns at once; if the send fails, send shows a toast.
        viewModelScope.launch { send(message) }
    }

    suspend fun sendAttachmentMessage(content: Any): Boolean {
        // A missing local path or an unhandled content type returns false without sending
        // anything.
        val message = when (content) {
            is MessageContent.Image -> content.imagePath?.let { V2TIMManager.getMessageManager().createImageMessage(it) }
            is MessageContent.Location -> V2TIMManager.getMessageManager().createLocationMessage(content.title, content.longitude, content.latitude)
            is MessageContent.Text -> V2TIMManager.getMessageManager().createTextMessage(content.content)
            is MessageContent.Voice -> content.audioPath?.let { V2TIMManager.getMessageManager().createSoundMessage(it, content.durationSeconds) }
            is MessageContent.Video -> content.videoPath?.let {
                // The file extension is the text after the last dot, or "mp4" when the path has
                // none. Only the digits of the duration are kept, so "15\"" gives 15 and a
                // duration with no digits gives 0.
                V2TIMManager.getMessageManager().createVideoMessage(it, it.substringAfterLast('.', "mp4"), content.duration.filter(Char::isDigit).toIntOrNull() ?: 0, content.coverPath)
            }
            is MessageContent.File -> content.filePath?.let { V2TIMManager.getMessageManager().createFileMessage(it, content.fileName) }
            else -> null
        } ?: return false
        return send(message)
    }

    private suspend fun send(message: V2TIMMessage): Boolean =
        try {
            // Returns true once the repository send returns without an exception. Other failures
            // are logged, shown as a toast with the exception's message or "发送失败", and return
            // false; cancellation is rethrown.
            MessageRepository.sendMessage(conversationType, conversationId, message)
            true
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            CrashLogger.error("ConversationMessageVM", "Send message failed", e)
            toasts.tryEmit(UiEvent.ToastEvent(e.message ?: "发送失败"))
            false
        }

    /** Sends burn-after-reading text, or an image from its local path (uploaded first), to the peer through the trade service, which delivers it. */
    fun sendBurnMessage(text: String, isImage: Boolean = false) {
        val content = text.trim()
        // Burn messages exist only in C2C conversations, and blank text is ignored.
        if (content.isEmpty() || conversationType != ConversationType.C2C) return
        viewModelScope.launch {
            // burnLoading stays true for the whole send, and the finally block resets it even on
            // failure.
            burnLoading.value = true
            try {
                SendBurnMessageRef(MessageRepository)(conversationType, conversationId, MessageContent.BurnAfterReading(isImage = isImage, value = content))
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                CrashLogger.error("ConversationMessageVM", "Send burn message failed", e)
                toasts.tryEmit(UiEvent.ToastEvent(e.message ?: "发送失败"))
            } finally {
                burnLoading.value = false
            }
        }
    }

    // ---- voice messages ----

    /** The voice message's sound file on this device, downloaded once ([SoundDownloadTask]); null when it can't be had. */
    suspend fun voiceFile(message: ChatMessage): String? {
        // A message without a sound element has no file.
        val elem = message.sdkMessage?.soundElem ?: return null
        if (voiceStates[message.id] !is LoadState.Success) {
            // getOrPut makes callers for the same id share one lazy job, which the join starts. A
            // finished job stays in the map, so after a failed download later calls join it at
            // once and return null until the entry is removed.
            downloadJobs.getOrPut(message.id) {
                viewModelScope.launch(start = CoroutineStart.LAZY) { SoundDownloadTask(elem, this@ConversationMessageViewModel, message)(this) }
            }.join()
        }
        return (voiceStates[message.id] as? LoadState.Success)?.text
    }

    /** "Voice to text": the sound file, transcribed; the bubble shows converting, then the text, nothing heard or failed. */
    fun convertVoiceToText(message: ChatMessage, transcribe: suspend (String) -> String?) {
        // A second request while the conversion is running is ignored.
        if (voiceTextStates[message.id] == LoadState.Loading) return
        voiceTextStates[message.id] = LoadState.Loading
        refreshState()
        viewModelScope.launch {
            // A missing file and a null transcription both end as Failed; blank text ends as
            // Empty.
            val text = voiceFile(message)?.let { transcribe(it) }
            voiceTextStates[message.id] = when {
                text == null -> LoadState.Failed
                text.isBlank() -> LoadState.Empty
                else -> LoadState.Success(text)
            }
            refreshState()
        }
    }

    // ---- deleting ----

    suspend fun deleteOne(message: ChatMessage, global: Boolean) {
        // When the row has no SDK message, the SDK is searched by id. If that finds nothing, an
        // exception with the message "消息不存在" is thrown.
        val sdkMessage = message.sdkMessage ?: MessageRepository.findMessages(listOf(message.id)).firstOrNull()
            ?: throw IllegalStateException("消息不存在")
        // The SDK callback is turned into a suspension. The isActive checks skip resuming a
        // continuation that was already cancelled.
        kotlinx.coroutines.suspendCancellableCoroutine<Unit> { continuation ->
            val callback = object : V2TIMCallback {
                override fun onSuccess() {
                    if (continuation.isActive) continuation.resumeWith(Result.success(Unit))
                }

                override fun onError(code: Int, desc: String?) {
                    if (continuation.isActive) continuation.resumeWith(Result.failure(IllegalStateException(desc ?: "删除消息失败：$code")))
                }
            }
            // For everyone, the message is revoked; otherwise it is only deleted locally.
            if (global) V2TIMManager.getMessageManager().revokeMessage(sdkMessage, callback)
            else V2TIMManager.getMessageManager().deleteMessages(listOf(sdkMessage), callback)
        }
    }

    fun deleteMessage(message: ChatMessage, forEveryone: Boolean) = deleteMessages(listOf(message), forEveryone)

    fun deleteMessages(list: List<ChatMessage>, forEveryone: Boolean) {
        // An empty selection starts no task.
        if (list.isEmpty()) return
        viewModelScope.launch { MessageDeletionTask(list, this@ConversationMessageViewModel, forEveryone)(this) }
    }

    // ---- forwarding ----

    fun pendingForwardRequest(): MessageForwardRequest? = pendingForward

    fun setPendingForwardRequest(request: MessageForwardRequest?) {
        pendingForward = request
    }

    fun forwardIndividual(list: List<ChatMessage>, targets: List<MessageForwardTarget>) {
        viewModelScope.launch {
            val result = runCatching {
                // Rows without an SDK message are skipped. The first failure stops the remaining
                // sends, and a single toast reports the whole run.
                targets.forEach { target ->
                    list.mapNotNull { it.sdkMessage }.forEach { original ->
                        MessageRepository.sendMessage(target.type, target.targetId, V2TIMManager.getMessageManager().createForwardMessage(original))
                    }
                }
            }
            toasts.tryEmit(forwardToast(result))
        }
    }

    fun forwardMerged(list: List<ChatMessage>, targets: List<MessageForwardTarget>, title: String, abstractList: List<String>) {
        viewModelScope.launch {
            val result = runCatching {
                val originals = list.mapNotNull { it.sdkMessage }
                // A new merged message is built for each target from the same originals; "[聊天记录]"
                // is the compatibility text passed to createMergerMessage.
                targets.forEach { target ->
                    val merged = V2TIMManager.getMessageManager().createMergerMessage(originals, title, abstractList, "[聊天记录]")
                    MessageRepository.sendMessage(target.type, target.targetId, merged)
                }
            }
            toasts.tryEmit(forwardToast(result))
        }
    }

    private fun forwardToast(result: Result<Unit>): UiEvent.ToastEvent {
        // runCatching also catches cancellation, so it is rethrown here instead of being turned
        // into a toast.
        result.exceptionOrNull()?.let { if (it is CancellationException) throw it }
        return if (result.isSuccess) UiEvent.ToastEvent("已转发", ToastType.Notice)
        else UiEvent.ToastEvent(result.exceptionOrNull()?.message ?: "转发失败")
    }

    // ---- burn after reading ----

    /** The screen was captured while a burn message was open: it counts as viewed and the capture is reported. */
    fun markBurnViewed(messageId: String) {
        // The message counts as viewed even when it is not a burn message; only a BurnAfterReading
        // content is reported.
        onBurnDismissed(messageId)
        val burn = findMessage(messageId)?.content as? MessageContent.BurnAfterReading ?: return
        viewModelScope.launch { ScreenshotReportTask(burn)() }
    }

    fun onBurnDismissed(messageId: String) {
        if (burnViewed.add(messageId)) refreshState()
    }

    fun cancelBurnMessage(messageId: String?) {
        // A null id does nothing.
        messageId?.let { downloadJobs.remove(it)?.cancel() }
    }

    fun findMessage(messageId: String): ChatMessage? = messages.firstOrNull { it.id == messageId }

    /** Reads a burn message from the trade service (the receiver's first read burns it); null when it can't be read. */
    suspend fun readBurnMessage(messageId: String): BurnMessageReadResponse? {
        val message = findMessage(messageId) ?: return null
        val burn = message.content as? MessageContent.BurnAfterReading ?: return null
        val self = V2TIMManager.getInstance().loginUser.orEmpty()
        val isSelf = message.sender == ChatSender.SELF
        // A blank burn messageId falls back to the row id. For the user's own message, the sender
        // is the logged-in user and the receiver is the peer; for the peer's message, the roles
        // are reversed.
        val request = BurnMessageReadRequest(
            burn.messageId.ifBlank { message.id }, message.id,
            if (isSelf) self else conversationId, if (isSelf) conversationId else self,
        )
        return try {
            // Failures are logged and return null; cancellation is rethrown.
            BurnMessageRepository.markRead(request, isSelf)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            CrashLogger.error("ConversationMessageVM", "Read burn message failed", e)
            null
        }
    }

    // ---- conversion ----

    /** The row of one IM message. */
    fun toUiMessage(message: V2TIMMessage): ChatMessage = ChatMessage(
        id = message.msgID,
        sender = if (message.isSelf) ChatSender.SELF else ChatSender.OTHER,
        content = contentOf(message),
        // A message not sent yet has no server time: it is placed at the present.
        timestamp = if (message.timestamp > 0) message.timestamp * 1000 else System.currentTimeMillis(),
        senderName = message.nameCard.orEmpty().ifBlank { message.nickName.orEmpty() }.ifBlank { message.sender.orEmpty() },
        avatarUrl = message.faceUrl.orEmpty(),
        sendState = when (message.status) {
            // Every status other than sending or failed maps to SUCCESS.
            V2TIMMessage.V2TIM_MSG_STATUS_SENDING -> SendState.SENDING
            V2TIMMessage.V2TIM_MSG_STATUS_SEND_FAIL -> SendState.FAILED
            else -> SendState.SUCCESS
        },
        readReceiptState = if (message.isSelf && message.isNeedReadReceipt) {
            // Read receipts apply only to the user's own messages that asked for one; every other
            // message gets null.
            if (message.isPeerRead) ReadReceiptState.READ else ReadReceiptState.UNREAD
        } else {
            null
        },
        isRisk = message.hasRiskContent(),
        burnViewed = BurnCardParser.parseBurnCardMessage(message)?.viewed == true,
        reference = ChatMessageReferenceCodec.parseMessageReference(message.cloudCustomData),
        sdkMessage = message
    )

    /** The row of a message being sent: the user's own when [outgoing], in [sendState], with its progress while sending. */
    fun toUiMessage(message: V2TIMMessage, sendProgress: Int?, outgoing: Boolean, sendState: SendState, progress: Int): ChatMessage =
        toUiMessage(message).let {
            // sendProgress is used only while sending, falling back to progress. For example,
            // SENDING with null and 40 gives 40, while SUCCESS gives null.
            it.copy(
                sender = if (outgoing) ChatSender.SELF else it.sender,
                sendState = sendState,
                sendProgress = if (sendState == SendState.SENDING) sendProgress ?: progress else null,
            )
        }

    /** The row's send state of an outgoing message's status. */
    fun parseReference(status: MessageRepository.SendStatus): SendState = status.toSendState()

    private fun contentOf(message: V2TIMMessage): MessageContent = when (message.elemType) {
        V2TIMMessage.V2TIM_ELEM_TYPE_TEXT -> MessageContent.Text(message.textElem?.text.orEmpty())
        V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE -> MessageContent.Image(imagePath = message.imageElem?.path)
        V2TIMMessage.V2TIM_ELEM_TYPE_SOUND -> message.soundElem.let {
            // The label is the duration followed by a double quote, so 7 seconds shows as 7".
            MessageContent.Voice("${it?.duration ?: 0}\"", it?.path, it?.duration ?: 0)
        }
        V2TIMMessage.V2TIM_ELEM_TYPE_VIDEO -> message.videoElem.let {
            // Video gets the same duration label; its other fields come from the snapshot and
            // video paths, and the rest are null.
            MessageContent.Video("${it?.duration ?: 0}\"", it?.snapshotPath, null, it?.videoPath, null, null)
        }
        V2TIMMessage.V2TIM_ELEM_TYPE_FILE -> message.fileElem.let { MessageContent.File(it?.fileName.orEmpty(), it?.fileSize?.toLong() ?: 0L, it?.path) }
        V2TIMMessage.V2TIM_ELEM_TYPE_LOCATION -> message.locationElem.let {
            // The location description fills both text fields; missing coordinates become 0.0.
            MessageContent.Location(it?.desc.orEmpty(), it?.desc.orEmpty(), it?.latitude ?: 0.0, it?.longitude ?: 0.0)
        }
        V2TIMMessage.V2TIM_ELEM_TYPE_MERGER -> message.mergerElem.let {
            MessageContent.MergedForward(it?.title.orEmpty(), it?.abstractList.orEmpty())
        }
        V2TIMMessage.V2TIM_ELEM_TYPE_GROUP_TIPS -> MessageContent.Notification(message.messageSummary)
        // A custom message that is not a burn card falls back to its summary as text.
        V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM -> BurnCardParser.parseBurnCardMessage(message) ?: MessageContent.Text(message.messageSummary)
        else -> MessageContent.Text(message.messageSummary)
    }

    private fun MessageRepository.SendStatus.toSendState(): SendState = when (this) {
        MessageRepository.SendStatus.SENDING -> SendState.SENDING
        MessageRepository.SendStatus.SUCCESS -> SendState.SUCCESS
        MessageRepository.SendStatus.FAILED -> SendState.FAILED
    }

    private fun markRead() {
        // Both callbacks ignore the result, so a failed mark-read goes unnoticed.
        val callback = object : V2TIMCallback {
            override fun onSuccess() = Unit
            override fun onError(code: Int, desc: String?) = Unit
        }
        when (conversationType) {
            ConversationType.C2C -> V2TIMManager.getMessageManager().markC2CMessageAsRead(conversationId, callback)
            ConversationType.GROUP -> V2TIMManager.getMessageManager().markGroupMessageAsRead(conversationId, callback)
        }
    }
}
