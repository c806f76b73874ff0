package com.dx.show.app.data.repository

import push.PushManager
import com.dx.show.app.core.util.MessageNotificationFilter
import app.model.ConversationType
import com.dx.show.app.core.util.CustomDataParser
import com.dx.show.app.core.util.LocalNotificationParser
import com.dx.show.app.core.util.MessageSendGate
import com.dx.show.app.core.util.CustomMessageParser
import com.dx.show.app.core.util.SocialMomentNotificationParser
import com.dx.show.app.data.model.entities.UserMomentVO
import com.google.gson.JsonObject
import kotlinx.coroutines.coroutineScope
import com.dx.show.app.core.util.StageAttemptKey
import com.dx.show.app.core.util.StrangerChatState
import com.dx.show.app.core.teenmode.TeenModeManager
import app.model.MessageContent.BurnAfterReading
import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener
import com.tencent.imsdk.v2.V2TIMCallback
import com.tencent.imsdk.v2.V2TIMConversation
import com.tencent.imsdk.v2.V2TIMConversationListener
import com.tencent.imsdk.v2.V2TIMDownloadCallback
import com.tencent.imsdk.v2.V2TIMElem
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.imsdk.v2.V2TIMMessageReceipt
import com.tencent.imsdk.v2.V2TIMOfflinePushInfo
import com.tencent.imsdk.v2.V2TIMSendCallback
import com.tencent.imsdk.v2.V2TIMSoundElem
import com.tencent.imsdk.v2.V2TIMValueCallback
import java.io.File
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Chat messages and conversations over the IM SDK: history, sending, conversation settings (pin,
 * receive option, group remark), clearing, and the events the chat screens follow.
 */
object MessageRepository {

    /** Delivery state of an outgoing message. */
    enum class SendStatus { SENDING, SUCCESS, FAILED }

    /** One page of the IM conversation list. */
    data class ConversationPage(
        val conversations: List<V2TIMConversation>,
        val nextSeq: Long,
        val isFinished: Boolean
    )

    /** Messages that arrived or changed, one at a time, in a batch, or for a group; or changed conversations. */
    sealed interface MessageEvent {
        data class MessageEventSingle(val message: V2TIMMessage?, val conversations: List<V2TIMConversation> = emptyList()) : MessageEvent {
            constructor(conversations: List<V2TIMConversation>) : this(null, conversations)
        }
        data class MessageEventBatch(val messages: List<V2TIMMessage>) : MessageEvent
        data class MessageEventGroup(val groupId: String, val messages: List<V2TIMMessage>) : MessageEvent
    }

    /** A conversation whose history was cleared. */
    data class ClearEvent(val conversationType: ConversationType, val conversationId: String) {
        fun conversationType(): ConversationType = conversationType
        fun conversationId(): String = conversationId
    }

    private val messageEvents = MutableSharedFlow<MessageEvent>(extraBufferCapacity = 64)
    private val clearEvents = MutableSharedFlow<ClearEvent>(extraBufferCapacity = 16)
    private val incomingMessages = MutableSharedFlow<V2TIMMessage>(extraBufferCapacity = 64)
    private val outgoing = MutableSharedFlow<OutgoingMessage>(extraBufferCapacity = 64)
    private val readReceipts = MutableSharedFlow<List<V2TIMMessageReceipt>>(extraBufferCapacity = 16)
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    private val advancedMsgListener = object : V2TIMAdvancedMsgListener() {
        override fun onRecvNewMessage(msg: V2TIMMessage?) {
            msg ?: return
            incomingMessages.tryEmit(msg)
            PushManager.handleIMMessage(msg)
            messageEvents.tryEmit(
                if (msg.groupID.isNullOrBlank()) MessageEvent.MessageEventSingle(msg)
                else MessageEvent.MessageEventGroup(msg.groupID, listOf(msg))
            )
        }

        override fun onRecvMessageReadReceipts(receiptList: List<V2TIMMessageReceipt>?) {
            receiptList?.let { readReceipts.tryEmit(it) }
        }
    }

    init {
        V2TIMManager.getMessageManager().addAdvancedMsgListener(advancedMsgListener)
        V2TIMManager.getConversationManager().addConversationListener(object : V2TIMConversationListener() {
            override fun onConversationChanged(conversationList: MutableList<V2TIMConversation>?) {
                messageEvents.tryEmit(MessageEvent.MessageEventSingle(conversationList.orEmpty()))
            }
        })
        scope.launch { outgoing.collect(FailedSendRetryCollector) }
    }

    fun conversationEvents(): SharedFlow<MessageEvent> = messageEvents.asSharedFlow()

    fun clearEvents(): SharedFlow<ClearEvent> = clearEvents.asSharedFlow()

    fun incomingMessages(): SharedFlow<V2TIMMessage> = incomingMessages.asSharedFlow()

    /** The read receipts of sent messages, as their receivers read them. */
    fun readReceipts(): SharedFlow<List<V2TIMMessageReceipt>> = readReceipts.asSharedFlow()

    fun addAdvancedMsgListener(listener: V2TIMAdvancedMsgListener) =
        V2TIMManager.getMessageManager().addAdvancedMsgListener(listener)

    fun removeAdvancedMsgListener(listener: V2TIMAdvancedMsgListener) =
        V2TIMManager.getMessageManager().removeAdvancedMsgListener(listener)

    /** The IM conversation id: "c2c_<userId>" or "group_<groupId>". */
    fun resolveConversationId(conversationType: ConversationType, targetId: String): String =
        when (conversationType) {
            ConversationType.C2C -> "c2c_$targetId"
            ConversationType.GROUP -> "group_$targetId"
        }

    suspend fun getConversation(conversationType: ConversationType, targetId: String): V2TIMConversation? =
        suspendCancellableCoroutine { continuation ->
            V2TIMManager.getConversationManager().getConversation(
                resolveConversationId(conversationType, targetId),
                ConversationCallback(continuation)
            )
        }

    suspend fun loadConversationPage(nextSeq: Long, count: Int): ConversationPage =
        suspendCancellableCoroutine { continuation ->
            V2TIMManager.getConversationManager().getConversationList(nextSeq, count, ConversationListCallback(continuation))
        }

    /** Every conversation, page by page. */
    suspend fun loadAllConversations(): List<V2TIMConversation> {
        val all = mutableListOf<V2TIMConversation>()
        var nextSeq = 0L
        do {
            val page = loadConversationPage(nextSeq, 100)
            all += page.conversations
            nextSeq = page.nextSeq
        } while (!page.isFinished)
        return all
    }

    /** Conversations kept by the SDK but not shown in lists (an empty one with no last message). */
    /** Whether the message may notify under its conversation's receive option. */
    suspend fun isNotificationAllowed(conversationType: ConversationType, targetId: String, messageId: String): Boolean {
        val conversation = getConversation(conversationType, targetId) ?: return false
        return MessageNotificationFilter.shouldNotify(
            conversation.recvOpt, conversationType, findMessages(listOf(messageId)).firstOrNull(),
            AuthSessionManager.loginResult?.userId.orEmpty()
        )
    }

    fun isHiddenConversation(conversation: V2TIMConversation): Boolean =
        conversation.lastMessage == null && conversation.draftText.isNullOrBlank() && !conversation.isPinned

    /** Call records that are excluded from the history are not listed. */
    fun isExcludedMessage(message: V2TIMMessage): Boolean =
        message.status == V2TIMMessage.V2TIM_MSG_STATUS_LOCAL_REVOKED || message.status == V2TIMMessage.V2TIM_MSG_STATUS_HAS_DELETED

    /**
     * The [count] messages before [lastMsgId] (or the newest ones when it is null), oldest first.
     */
    suspend fun loadHistory(
        type: ConversationType,
        conversationId: String,
        count: Int,
        lastMsgId: String?,
    ): List<V2TIMMessage> {
        val lastMessage = lastMsgId?.let { findMessages(listOf(it)).firstOrNull() }
        val messages = suspendCancellableCoroutine<List<V2TIMMessage>> { continuation ->
            val callback = HistoryMessagesCallback(continuation)
            when (type) {
                ConversationType.C2C -> V2TIMManager.getMessageManager().getC2CHistoryMessageList(conversationId, count, lastMessage, callback)
                ConversationType.GROUP -> V2TIMManager.getMessageManager().getGroupHistoryMessageList(conversationId, count, lastMessage, callback)
            }
        }
        // The SDK lists the newest first; the page is returned oldest first.
        return messages.filterNot(::isExcludedMessage).asReversed()
    }

    suspend fun findMessages(messageIds: List<String>): List<V2TIMMessage> =
        suspendCancellableCoroutine { continuation ->
            V2TIMManager.getMessageManager().findMessages(messageIds, FindMessagesCallback(continuation))
        }

    suspend fun downloadMergedMessages(message: V2TIMMessage): List<V2TIMMessage> {
        val mergerElem = message.mergerElem ?: throw IllegalStateException("不是合并转发消息")
        return suspendCancellableCoroutine { continuation ->
            mergerElem.downloadMergerMessage(ValueCallback(continuation, "下载合并消息失败"))
        }
    }

    /** Downloads a voice message to the cache; null when the download failed. */
    suspend fun downloadSound(elem: V2TIMSoundElem): String? {
        val dir = File(System.getProperty("java.io.tmpdir"), "im_sound").apply { mkdirs() }
        val path = File(dir, "${elem.uuid ?: elem.hashCode()}.m4a").absolutePath
        return suspendCancellableCoroutine { continuation ->
            elem.downloadSound(path, object : V2TIMDownloadCallback {
                override fun onProgress(progressInfo: V2TIMElem.V2ProgressInfo?) = Unit
                override fun onSuccess() { if (continuation.isActive) continuation.resume(path) }
                override fun onError(code: Int, desc: String?) { if (continuation.isActive) continuation.resume(null) }
            })
        }
    }

    /** The text spoken in an uploaded recording, by the IM voice-to-text service. */
    suspend fun convertAudioUrlToText(audioUrl: String): String =
        suspendCancellableCoroutine { continuation ->
            V2TIMManager.getMessageManager().convertVoiceToText(audioUrl, "", ValueCallback(continuation, "语音转文字失败"))
        }

    /**
     * Sends a message to a user or a group and returns the sent message. The send gate checks teen
     * mode and the stranger rules first; the send's states go out on [outgoingMessages].
     */
    suspend fun sendMessage(
        conversationType: ConversationType,
        targetId: String,
        message: V2TIMMessage,
        conversationTitle: String = "",
        offlinePushDesc: String = "",
    ): V2TIMMessage =
        sendGate.sendMessage(conversationType, targetId, message.elemType == V2TIMMessage.V2TIM_ELEM_TYPE_TEXT) { key ->
            SendMessageAction(conversationType, targetId, message, conversationTitle, offlinePushDesc).send(key)
        }

    /** Like [sendMessage], but returns once the IM SDK took the message; its outcome follows on [outgoingMessages]. */
    suspend fun sendMessageAsync(
        conversationType: ConversationType,
        targetId: String,
        message: V2TIMMessage,
        conversationTitle: String?,
        offlinePushDesc: String?,
    ): SendResult =
        sendGate.sendMessage(conversationType, targetId, message.elemType == V2TIMMessage.V2TIM_ELEM_TYPE_TEXT) { key ->
            sendMessageCoroutine(key, conversationType, targetId, message, conversationTitle, offlinePushDesc)
        }

    /** Sends a burn-after-reading message through the send gate; the trade service delivers it to the user [targetId]. */
    suspend fun sendBurnAfterReadingMessage(conversationType: ConversationType, targetId: String, content: BurnAfterReading) =
        sendGate.sendMessage(conversationType, targetId, !content.isImage) { key ->
            SendBurnMessageAction(content, targetId).send(key)
        }

    /** The read receipts of the user's own burn cards: whether the receiver has opened each. */
    suspend fun getBurnMessageReadReceipts(messages: List<V2TIMMessage>): List<V2TIMMessageReceipt> =
        suspendCancellableCoroutine { continuation ->
            V2TIMManager.getMessageManager().getMessageReadReceipts(messages, ValueCallback(continuation, "获取已读回执失败"))
        }

    /** Hands the message to the IM SDK and waits for the outcome; [onSendResult] hears it first. */
    suspend fun sendMessageRaw(
        conversationType: ConversationType,
        targetId: String,
        message: V2TIMMessage,
        conversationTitle: String,
        offlinePushDesc: String,
        onSendResult: (Boolean) -> Unit,
    ): V2TIMMessage =
        suspendCancellableCoroutine<V2TIMMessage?> { continuation ->
            val messageId = Ref.ObjectRef<String>().apply { element = message.msgID.orEmpty() }
            submit(conversationType, targetId, message, conversationTitle, offlinePushDesc, messageId,
                SendMessageCallback(conversationType, targetId, messageId, message, onSendResult, continuation))
        } ?: message

    /** Hands the message to the IM SDK without waiting; the outcome goes to [onResult] and [outgoingMessages]. */
    fun sendMessage(
        conversationType: ConversationType,
        targetId: String,
        message: V2TIMMessage,
        conversationTitle: String?,
        offlinePushDesc: String?,
        onResult: (Boolean) -> Unit,
    ): SendResult {
        val messageId = Ref.ObjectRef<String>().apply { element = message.msgID.orEmpty() }
        submit(conversationType, targetId, message, conversationTitle, offlinePushDesc, messageId,
            SendProgressCallback(conversationType, targetId, messageId, message, onResult))
        return SendResult(messageId.element, message)
    }

    private fun submit(
        conversationType: ConversationType,
        targetId: String,
        message: V2TIMMessage,
        conversationTitle: String?,
        offlinePushDesc: String?,
        messageId: Ref.ObjectRef<String>,
        callback: V2TIMSendCallback<V2TIMMessage>,
    ) {
        val pushInfo = V2TIMOfflinePushInfo().apply { title = conversationTitle; desc = offlinePushDesc }
        V2TIMManager.getMessageManager().sendMessage(
            message,
            if (conversationType == ConversationType.C2C) targetId else null,
            if (conversationType == ConversationType.GROUP) targetId else null,
            V2TIMMessage.V2TIM_PRIORITY_NORMAL,
            false,
            pushInfo,
            callback
        )?.takeIf { it.isNotBlank() }?.let { messageId.element = it }
        updateMessageStatus(conversationType, targetId, messageId.element, message, 0, SendStatus.SENDING)
    }

    /** One outgoing message's state, as the chat screens and [FailedSendRetryCollector] follow it. */
    data class OutgoingMessage(
        val conversationType: ConversationType,
        val targetId: String,
        val messageId: String,
        val message: V2TIMMessage,
        val progress: Int,
        val status: SendStatus,
        val errorCode: Int = 0,
        val errorMessage: String? = null,
    ) {
        fun conversationType(): ConversationType = conversationType
        fun conversationId(): String = targetId
        fun message(): V2TIMMessage = message
        fun status(): SendStatus = status
        fun progressValue(): Int = progress
        /** The upload progress while the message is being sent; null once it is sent or failed. */
        fun sendProgressOrNull(): Int? = progress.takeIf { status == SendStatus.SENDING }
        /** The IM service refused the content (80001: it holds sensitive words). */
        fun isRisk(): Boolean = errorCode == 80001
        /** Why the send failed; null unless it failed. */
        fun errorText(): String? = if (status == SendStatus.FAILED) errorMessage ?: "发送失败：$errorCode" else null
    }

    /** A message the IM SDK took; its outcome follows on [outgoingMessages]. */
    data class SendResult(val messageId: String, val message: V2TIMMessage)

    fun outgoingMessages(): SharedFlow<OutgoingMessage> = outgoing.asSharedFlow()

    /** A message's send state, keyed by the id it was sent under. */
    data class MessageStatus(val messageId: String, val status: SendStatus) {
        fun messageId(): String = messageId
        fun status(): SendStatus = status
    }

    fun messageStatuses(): Flow<MessageStatus> = outgoing.map { MessageStatus(it.messageId, it.status) }

    fun updateMessageStatus(
        conversationType: ConversationType, targetId: String, messageId: String, message: V2TIMMessage, progress: Int, status: SendStatus,
    ) = saveMessageStatus(conversationType, targetId, messageId, message, progress, status, 0, null)

    fun saveMessageStatus(
        conversationType: ConversationType, targetId: String, messageId: String, message: V2TIMMessage, progress: Int, status: SendStatus,
        errorCode: Int, errorMessage: String?,
    ) {
        outgoing.tryEmit(OutgoingMessage(conversationType, targetId, messageId, message, progress, status, errorCode, errorMessage))
    }

    /** The IM SDK's error code as the failed status keeps it. */
    fun resolveErrorCode(code: Int): Int = code

    private val sendGate = MessageSendGate(
        currentAccountId = { AuthSessionManager.loginResult?.userId.orEmpty() },
        isTeenModeEnabled = TeenModeManager::isEnabled,
        isFriend = ::isMutualFollow,
        isMutualFollow = ::isMutualFollow,
        loadStrangerState = { targetId -> runCatching { findLastMessage(targetId).second }.getOrElse { StrangerChatState("") } },
    )

    fun messageSendGate(): MessageSendGate = sendGate

    private suspend fun isMutualFollow(userId: String): Boolean =
        FriendRepository.getFollowStatus(userId).let { it.following && it.followedBy }

    /**
     * After a send, records the stranger-chat outcome on the conversation (under the send gate,
     * once the send that holds it is done). Sends outside the stranger rules have no [strangerState].
     */
    fun notifyOutgoing(accountId: String, targetId: String, strangerState: StageAttemptKey?, directDelivery: Boolean) {
        strangerState ?: return
        scope.launch {
            UpdateStrangerChatStateLambda(accountId, targetId) {
                ReportSentState(directDelivery, targetId, strangerState, accountId).run()
            }(this)
        }
    }

    /**
     * The newest message with the user and the stranger-chat state of its stage. A stage starts at
     * the newest stranger-chat notice (its id is the stage id, "" before any); its flags gather the
     * local flags of the notice and the messages since, and a message from the user counts as received.
     */
    suspend fun findLastMessage(targetId: String): Pair<V2TIMMessage, StrangerChatState> {
        val history = loadHistory(ConversationType.C2C, targetId, 100, null)
        val start = history.indexOfLast { message ->
            message.customElem?.data?.let { LocalNotificationParser.parsePayload(String(it, Charsets.UTF_8))?.isStrangerChat } == true
        }
        val notice = history.getOrNull(start)
        val since = history.drop(start + 1)
        val flags = since.fold(notice?.localCustomInt ?: 0) { bits, message -> bits or message.localCustomInt } or
            (if (since.any { !it.isSelf }) 0x02 else 0)
        val last = history.lastOrNull() ?: throw NoSuchElementException("没有消息")
        return last to StrangerChatState.create(notice?.msgID.orEmpty(), flags)
    }

    data class SocialMomentNotificationSendResult(val totalCount: Int = 0, val successCount: Int = 0, val failureCount: Int = 0)

    /** Tells the friends of a newly published moment, in the background; the outcome is only logged. */
    fun notifySocialMomentPublished(moment: UserMomentVO, visibility: Int) {
        scope.launch { SendSocialMomentResultLambda(moment, visibility)(this) }
    }

    suspend fun sendSocialMomentNotifications(moment: UserMomentVO, visibility: Int): SocialMomentNotificationSendResult =
        coroutineScope { SendSocialMomentNotificationLambda(moment, visibility)(this) }

    /** A new-moment notice ([buildNotificationPayload]); null for any other message. */
    fun parseMomentNotification(message: V2TIMMessage?): SocialMomentNotificationParser.ParsedSocialMomentNotification? {
        val data = message?.customElem?.data ?: return null
        val parsed = CustomMessageParser.parseCustomMessage(String(data, Charsets.UTF_8))?.takeIf { it.type == "social_moment" } ?: return null
        val msgData = parsed.msgData.takeIf { it.isJsonObject }?.asJsonObject ?: return null
        return runCatching {
            SocialMomentNotificationParser.ParsedSocialMomentNotification(
                publisherUid = msgData.get("publisherUid")?.asString.orEmpty(),
                momentId = msgData.get("momentId")?.asString.orEmpty(),
                publishedAt = msgData.get("publishedAt")?.asLong ?: 0L,
                publisherAvatar = msgData.get("publisherAvatar")?.asString.orEmpty(),
            )
        }.getOrNull()
    }

    private val momentNotice = MutableStateFlow(false)

    /** A friend published a moment: the social badge shows until [markAllRead]. */
    fun handleMomentNotification() {
        momentNotice.value = true
    }

    fun markAllRead() {
        momentNotice.value = false
    }

    /** Whether the social badge shows (a new-moment notice is unread). */
    fun loadingState(): StateFlow<Boolean> = momentNotice.asStateFlow()

    /** The publisher is not told of their own moment. */
    fun isExcludedUserId(userId: String): Boolean = userId == AuthSessionManager.loginResult?.userId

    fun buildNotificationPayload(moment: UserMomentVO, visibility: Int): ByteArray =
        CustomMessageParser.buildMessageBytes("social_moment", JsonObject().apply {
            addProperty("momentId", moment.id?.toString().orEmpty())
            addProperty("publisherUid", (moment.userId ?: moment.author?.userId)?.toString().orEmpty())
            addProperty("publisherAvatar", moment.author?.avatar.orEmpty())
            addProperty("publishedAt", System.currentTimeMillis())
            addProperty("visibility", visibility)
        })

    /** Sends the notice as a custom message that counts toward no unread badge. */
    suspend fun sendNotificationTo(userId: String, payload: ByteArray): V2TIMMessage {
        val message = V2TIMManager.getMessageManager().createCustomMessage(payload).apply { isExcludedFromUnreadCount = true }
        return sendMessageRaw(ConversationType.C2C, userId, message, "", "") {}
    }

    private val lock = Any()

    fun lockObject(): Any = lock

    suspend fun sendTextMessage(conversationType: ConversationType, targetId: String, text: String): V2TIMMessage =
        sendMessage(conversationType, targetId, V2TIMManager.getMessageManager().createTextMessage(text))

    /** Tells the group that the operator muted or unmuted it, as a text message. */
    suspend fun sendMutedNotification(groupId: String, operatorName: String, mute: Boolean) {
        sendTextMessage(ConversationType.GROUP, groupId, if (mute) "$operatorName 开启了全员禁言" else "$operatorName 关闭了全员禁言")
    }

    suspend fun setConversationPinned(conversationType: ConversationType, targetId: String, isPinned: Boolean) =
        suspendCancellableCoroutine<Unit> { continuation ->
            V2TIMManager.getConversationManager().pinConversation(
                resolveConversationId(conversationType, targetId),
                isPinned,
                UnitCallback(continuation, "置顶设置失败")
            )
        }

    /** 0 receives normally, 2 mutes everything, 3 mutes all but mentions and announcements. */
    suspend fun setReceiveMessageOpt(conversationType: ConversationType, targetId: String, opt: Int) =
        suspendCancellableCoroutine<Unit> { continuation ->
            val callback = UnitCallback(continuation, "设置消息免打扰失败")
            when (conversationType) {
                ConversationType.C2C -> V2TIMManager.getFriendshipManager().setC2CReceiveMessageOpt(listOf(targetId), opt, callback)
                ConversationType.GROUP -> V2TIMManager.getGroupManager().setGroupReceiveMessageOpt(targetId, opt, callback)
            }
        }

    /** Keeps the remark in the group conversation's custom data and returns the title to show. */
    suspend fun updateGroupRemark(groupId: String, remark: String): String {
        val conversation = getConversation(ConversationType.GROUP, groupId)
        val customData = CustomDataParser.withGroupRemark(conversation?.customData, remark)
        suspendCancellableCoroutine<Unit> { continuation ->
            V2TIMManager.getConversationManager().setConversationCustomData(
                resolveConversationId(ConversationType.GROUP, groupId),
                customData,
                UnitCallback(continuation, "修改群备注失败")
            )
        }
        return remark.trim().ifBlank { conversation?.showName.orEmpty() }
    }

    /** The conversation lists (ConversationRepository) set this to follow changes made here. */
    interface ConversationListener {
        fun onConversationsChanged(conversations: List<V2TIMConversation>)
        fun onConversationsRemoved(conversationIds: List<String>)
        fun onFriendsRemoved(userIds: List<String>)
    }

    var conversationListener: ConversationListener? = null

    /** Publishes changed conversations to the conversation lists. */
    fun updateConversations(conversations: List<V2TIMConversation>) {
        conversationListener?.onConversationsChanged(conversations)
    }

    /** Deletes the conversation's messages; the conversation itself stays. */
    suspend fun clearChatHistory(conversationType: ConversationType, targetId: String) {
        clearServerHistory(conversationType, targetId)
        clearLocalHistory(conversationType, targetId)
    }

    /** Deletes the conversation's messages from the IM service (its roaming history). */
    suspend fun clearServerHistory(conversationType: ConversationType, targetId: String) {
        val history = loadHistory(conversationType, targetId, Int.MAX_VALUE, null)
        if (history.isNotEmpty()) {
            suspendCancellableCoroutine<Unit> { continuation ->
                V2TIMManager.getMessageManager().deleteMessages(history, UnitCallback(continuation, "清空聊天记录失败"))
            }
        }
    }

    /** Empties the conversation's messages on this device: the open chat drops its list. */
    fun clearLocalHistory(conversationType: ConversationType, targetId: String) {
        clearEvents.tryEmit(ClearEvent(conversationType, targetId))
    }

    /** Nothing is left unread in the cleared conversation. */
    suspend fun clearSessionHistory(conversationType: ConversationType, targetId: String) =
        suspendCancellableCoroutine<Unit> { continuation ->
            val callback = UnitCallback(continuation, "清除未读失败")
            when (conversationType) {
                ConversationType.C2C -> V2TIMManager.getMessageManager().markC2CMessageAsRead(targetId, callback)
                ConversationType.GROUP -> V2TIMManager.getMessageManager().markGroupMessageAsRead(targetId, callback)
            }
        }

    /** Deletes the conversation itself and drops it from the lists. */
    suspend fun deleteSession(conversationType: ConversationType, targetId: String) {
        val conversationId = resolveConversationId(conversationType, targetId)
        suspendCancellableCoroutine<Unit> { continuation ->
            V2TIMManager.getConversationManager().deleteConversation(conversationId, DeleteConversationCallback(conversationId, continuation))
        }
        clearEvents.tryEmit(ClearEvent(conversationType, targetId))
        clearConversations(listOf(conversationId))
    }

    suspend fun clearConversation(conversationType: ConversationType, targetId: String) =
        clearChatHistory(conversationType, targetId)

    /**
     * Deletes the whole conversation when [deleteConversation] is set, else clears its history.
     * The target may be a user or a group: the conversation that exists is used.
     */
    suspend fun removeConversation(targetId: String, deleteConversation: Boolean) {
        val conversationType = if (getConversation(ConversationType.GROUP, targetId)?.lastMessage != null) {
            ConversationType.GROUP
        } else {
            ConversationType.C2C
        }
        if (!deleteConversation) {
            clearChatHistory(conversationType, targetId)
            return
        }
        val conversationId = resolveConversationId(conversationType, targetId)
        suspendCancellableCoroutine<Unit> { continuation ->
            V2TIMManager.getConversationManager().deleteConversation(
                conversationId,
                DeleteConversationCallback(conversationId, continuation)
            )
        }
        clearEvents.tryEmit(ClearEvent(conversationType, targetId))
        clearConversations(listOf(conversationId))
    }

    /** Keeps the input draft on the IM conversation, so the lists can show it; "" clears it. */
    fun updateConversationDraft(conversationId: String, text: String) {
        V2TIMManager.getConversationManager().setConversationDraft(conversationId, text.ifEmpty { null }, null)
    }

    /** A local notice built for one conversation, stored by [deliverMessage]. */
    class SystemMessage(val type: ConversationType, val targetId: String, val sender: String, val message: V2TIMMessage)

    /** Builds a local notice ([action] is its kind, [icon] the user shown beside it). */
    fun sendSystemMessage(type: ConversationType, targetId: String, icon: String, text: String, action: String): SystemMessage =
        SystemMessage(
            type, targetId, icon,
            V2TIMManager.getMessageManager().createCustomMessage(LocalNotificationParser.buildPayload(text, action, null, null))
        )

    /** Stores the notice in the conversation's local history and shows it to the open chat. */
    suspend fun deliverMessage(message: SystemMessage) {
        val stored = suspendCancellableCoroutine<V2TIMMessage> { continuation ->
            val callback = ValueCallback(continuation, "插入本地消息失败")
            when (message.type) {
                ConversationType.C2C -> V2TIMManager.getMessageManager().insertC2CMessageToLocalStorage(message.message, message.targetId, message.sender, callback)
                ConversationType.GROUP -> V2TIMManager.getMessageManager().insertGroupMessageToLocalStorage(message.message, message.targetId, message.sender, callback)
            }
        }
        incomingMessages.tryEmit(stored)
    }

    /** These users are no longer friends: their conversations move to the stranger list. */
    fun onFriendsRemoved(userIds: List<String>) {
        if (userIds.isNotEmpty()) conversationListener?.onFriendsRemoved(userIds)
    }

    /** Drops deleted conversations from the lists. */
    fun clearConversations(conversationIds: List<String>) {
        conversationListener?.onConversationsRemoved(conversationIds)
    }

    private class UnitCallback(
        private val continuation: CancellableContinuation<Unit>,
        private val failure: String,
    ) : V2TIMCallback {
        override fun onSuccess() {
            if (continuation.isActive) continuation.resume(Unit)
        }

        override fun onError(code: Int, desc: String?) {
            if (continuation.isActive) continuation.resumeWithException(IllegalStateException(desc ?: "$failure：$code"))
        }
    }

    private class ValueCallback<T>(
        private val continuation: CancellableContinuation<T>,
        private val failure: String,
    ) : V2TIMValueCallback<T> {
        override fun onSuccess(result: T) {
            if (continuation.isActive) continuation.resume(result)
        }

        override fun onError(code: Int, desc: String?) {
            if (continuation.isActive) continuation.resumeWithException(IllegalStateException(desc ?: "$failure：$code"))
        }
    }
}
