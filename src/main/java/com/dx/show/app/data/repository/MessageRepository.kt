package com.dx.show.app.data.repository

import com.dx.show.app.core.util.MessageNotificationFilter
import app.model.ConversationType
import com.dx.show.app.core.util.CustomDataParser
import com.dx.show.app.core.util.LocalNotificationParser
import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener
import com.tencent.imsdk.v2.V2TIMCallback
import com.tencent.imsdk.v2.V2TIMConversation
import com.tencent.imsdk.v2.V2TIMDownloadCallback
import com.tencent.imsdk.v2.V2TIMElem
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.imsdk.v2.V2TIMSendCallback
import com.tencent.imsdk.v2.V2TIMSoundElem
import com.tencent.imsdk.v2.V2TIMValueCallback
import java.io.File
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Chat messages and conversations over the IM SDK: history, sending, conversation settings (pin,
 * receive option, group remark), clearing, and the events the chat screens follow.
 */
object MessageRepository {

    /** Delivery state of an outgoing message. */
    enum class MessageStatus { SENDING, SUCCESS, FAILED }

    /** One page of the IM conversation list. */
    data class ConversationPage(
        val conversations: List<V2TIMConversation>,
        val nextSeq: Long,
        val isFinished: Boolean
    )

    /** Messages that arrived or changed, one at a time, in a batch, or for a group. */
    sealed interface MessageEvent2 {
        data class MessageEventSingle(val message: V2TIMMessage) : MessageEvent2
        data class MessageEventBatch(val messages: List<V2TIMMessage>) : MessageEvent2
        data class MessageEventGroup(val groupId: String, val messages: List<V2TIMMessage>) : MessageEvent2
    }

    /** A conversation whose history was cleared. */
    data class ClearEvent(val conversationType: ConversationType, val conversationId: String) {
        fun conversationType(): ConversationType = conversationType
        fun conversationId(): String = conversationId
    }

    private val messageEvents = MutableSharedFlow<MessageEvent2>(extraBufferCapacity = 64)
    private val clearEvents = MutableSharedFlow<ClearEvent>(extraBufferCapacity = 16)
    private val incomingMessages = MutableSharedFlow<V2TIMMessage>(extraBufferCapacity = 64)

    private val advancedMsgListener = object : V2TIMAdvancedMsgListener() {
        override fun onRecvNewMessage(msg: V2TIMMessage?) {
            msg ?: return
            incomingMessages.tryEmit(msg)
            messageEvents.tryEmit(
                if (msg.groupID.isNullOrBlank()) MessageEvent2.MessageEventSingle(msg)
                else MessageEvent2.MessageEventGroup(msg.groupID, listOf(msg))
            )
        }
    }

    init {
        V2TIMManager.getMessageManager().addAdvancedMsgListener(advancedMsgListener)
    }

    fun conversationEvents(): SharedFlow<MessageEvent2> = messageEvents.asSharedFlow()

    fun clearEvents(): SharedFlow<ClearEvent> = clearEvents.asSharedFlow()

    fun incomingMessages(): SharedFlow<V2TIMMessage> = incomingMessages.asSharedFlow()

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

    /** Sends a message to a user or a group and returns the sent message. */
    suspend fun sendMessage(conversationType: ConversationType, targetId: String, message: V2TIMMessage): V2TIMMessage =
        suspendCancellableCoroutine { continuation ->
            V2TIMManager.getMessageManager().sendMessage(
                message,
                if (conversationType == ConversationType.C2C) targetId else null,
                if (conversationType == ConversationType.GROUP) targetId else null,
                V2TIMMessage.V2TIM_PRIORITY_NORMAL,
                false,
                null,
                object : V2TIMSendCallback<V2TIMMessage> {
                    override fun onProgress(progress: Int) = Unit
                    override fun onSuccess(result: V2TIMMessage?) {
                        if (continuation.isActive) continuation.resume(result ?: message)
                    }
                    override fun onError(code: Int, desc: String?) {
                        if (continuation.isActive) continuation.resumeWithException(IllegalStateException(desc ?: "发送消息失败：$code"))
                    }
                }
            )
        }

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
        val history = loadHistory(conversationType, targetId, Int.MAX_VALUE, null)
        if (history.isNotEmpty()) {
            suspendCancellableCoroutine<Unit> { continuation ->
                V2TIMManager.getMessageManager().deleteMessages(history, UnitCallback(continuation, "清空聊天记录失败"))
            }
        }
        clearEvents.tryEmit(ClearEvent(conversationType, targetId))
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
