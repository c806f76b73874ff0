/*
 * Keeps the app in at most one live-room IM group and turns that group's incoming text and custom
 * messages into LiveIncomingMessage values on a shared flow. enter and queued leaves run under
 * joinMutex, and each bumps generation, so a leave requested before a later enter is skipped.
 * enter refreshes the IM signature if near expiry, checks login, quits any previous group through
 * disconnect, registers the SDK listener and suspends on the join while connectionStates goes
 * through CONNECTING to CONNECTED or FAILED. groupId and registered are the state shared by the
 * listener, sendComment and disconnect.
 */
package com.dx.show.app.live

import com.dx.show.app.data.model.entities.displayAvatar
import com.dx.show.app.data.model.entities.displayNickname
import com.dx.show.app.data.repository.AuthSessionManager
import com.dx.show.app.data.repository.MessageRepository
import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMMessage
import java.util.concurrent.CancellationException
import kotlin.text.Charsets
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import app.logging.CrashLogger

object LiveInteractionClient {
    /**
     * SupervisorJob keeps one failed leave coroutine from cancelling the scope, so later
     * leaveGroupAsync calls can still launch.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val joinMutex = Mutex()
    /**
     * leaveGroupAsync reads this outside the lock to capture the value at request time; it is only
     * changed while joinMutex is held.
     */
    @Volatile
    private var generation = 0L

    /**
     * Blank means no joined group; the listener and sendComment both treat a blank value as not
     * joined.
     */
    private var groupId: String = ""
    /**
     * Tracks whether messageListener is added to MessageRepository, so repeated register or
     * unregister calls do not add or remove it twice.
     */
    private var registered = false
    /**
     * tryEmit never suspends: with no subscribers a message is simply dropped, and once a
     * subscriber is 64 messages behind, further emits fail and those messages are lost.
     */
    private val messageFlow = MutableSharedFlow<LiveIncomingMessage>(extraBufferCapacity = 64)
    val messages = messageFlow.asSharedFlow()

    private val connectionState = MutableStateFlow(ConnectionState.DISCONNECTED)
    val connectionStates: StateFlow<ConnectionState> = connectionState.asStateFlow()

    private val messageListener = object : V2TIMAdvancedMsgListener() {
        override fun onRecvNewMessage(message: V2TIMMessage?) {
            if (message == null) return
            // Reads groupId once so the filter and the model use the same group even if enter or
            // disconnect changes it meanwhile; messages for other groups, or while not joined, are
            // ignored.
            val target = groupId
            if (target.isBlank() || message.groupID != target) return
            toMessageModel(message, target)?.let { messageFlow.tryEmit(it) }
        }
    }

    suspend fun enter(groupId: String, isAnchor: Boolean, forceReconnect: Boolean) {
        val targetGroup = groupId
        if (targetGroup.isBlank()) {
            throw IllegalArgumentException("直播互动群参数为空")
        }

        joinMutex.withLock {
            // This invalidates any leave requested earlier: if a leave captured 3 and this enter
            // makes it 4, the leave later finds 4 and does nothing.
            generation += 1

            val imReady = isImSigValid()
            // After a signature refresh or a forced reconnect, unregistering defeats the
            // already-joined shortcut below and forces a fresh join. The same group is joined again
            // without quitting it (its owner may not quit); another group is quit by disconnect below.
            if (imReady || forceReconnect) {
                unregisterListener()
                if (this.groupId == targetGroup) this.groupId = ""
            }

            // Throws before any quit or join, although the listener may already have been dropped
            // above.
            ensureLoggedIn()

            // A repeat enter for the still-joined group with no refresh and no forced reconnect
            // returns here without any SDK call.
            if (this.groupId == targetGroup && registered) {
                return
            }

            // Quits the previous group, if any and if logged in, and resets state; a quit failure
            // propagates and no join is attempted.
            disconnect()
            this.groupId = targetGroup
            registerListener()
            connectionState.value = ConnectionState.CONNECTING
            try {
                joinGroup(targetGroup)
                connectionState.value = ConnectionState.CONNECTED
            } catch (error: Throwable) {
                // Cancellation is rethrown before cleanup, so the listener and groupId set above
                // stay; any other failure undoes them and reports FAILED.
                if (error is CancellationException) {
                    throw error
                }
                unregisterListener()
                this.groupId = ""
                connectionState.value = ConnectionState.FAILED
                throw error
            }
        }
    }

    fun leaveGroupAsync() {
        // Captured before launching, so an enter that takes the lock first turns this leave into a
        // no-op instead of quitting the group it just joined.
        val leaveGeneration = generation
        scope.launch {
            runCatching {
                joinMutex.withLock {
                    // Equal only if no enter or other leave ran since the request; of two leaves
                    // both holding 5, the first makes it 6 and the second skips.
                    if (generation == leaveGeneration) {
                        generation += 1
                        disconnect()
                    }
                }
            }.onFailure { error ->
                if (error is CancellationException) {
                    // Cancellation is rethrown unlogged; any other failure, such as a quit error,
                    // only goes to CrashLogger.
                    throw error
                }
                CrashLogger.error("LiveInteractionClient", "leave live IM group failed", error)
            }
        }
    }

    suspend fun disconnect() {
        // Local state is cleared before the suspending quit, so the listener stops delivering and
        // sendComment rejects sends even if quitGroup later fails.
        val targetGroup = groupId
        groupId = ""
        unregisterListener()
        connectionState.value = ConnectionState.DISCONNECTED

        // A quit error surfaces from GroupQuitCallback as LiveStateException.
        if (targetGroup.isNotBlank() && isLoggedIn()) {
            quitGroup(targetGroup)
        }
    }

    private fun unregisterListener() {
        if (!registered) return
        MessageRepository.removeAdvancedMsgListener(messageListener)
        registered = false
    }

    private fun registerListener() {
        if (registered) return
        MessageRepository.addAdvancedMsgListener(messageListener)
        registered = true
    }

    private suspend fun joinGroup(groupId: String) = suspendCancellableCoroutine<Unit> { continuation ->
        V2TIMManager.getInstance().joinGroup(groupId, "", GroupJoinCallback(continuation))
    }

    private suspend fun quitGroup(groupId: String) = suspendCancellableCoroutine<Unit> { continuation ->
        V2TIMManager.getInstance().quitGroup(groupId, GroupQuitCallback(continuation))
    }

    suspend fun sendComment(payload: LiveMessagePayload): LiveIncomingMessage {
        val comment = payload as? LiveMessagePayload.Comment
            ?: throw UnsupportedOperationException("当前直播互动仅支持文本评论")

        val content = comment.content.trim()
        if (content.isBlank()) {
            throw IllegalArgumentException("评论内容不能为空")
        }

        // The captured value stays the target even if disconnect runs during the send.
        val target = groupId.ifBlank {
            throw IllegalStateException("尚未加入直播互动群")
        }

        val message = sendGroupText(target, content)
        // The sent message goes through the same mapping as received ones, so the returned model
        // uses the same key and sender fallbacks.
        return toMessageModel(message, target)
            ?: throw IllegalStateException("腾讯 IM 返回了无法解析的评论消息")
    }

    private suspend fun sendGroupText(groupId: String, content: String): V2TIMMessage = suspendCancellableCoroutine { continuation ->
        V2TIMManager.getInstance().sendGroupTextMessage(
            content,
            groupId,
            V2TIMMessage.V2TIM_PRIORITY_NORMAL,
            SendCommentCallback(continuation),
        )
    }

    private fun isLoggedIn(): Boolean {
        return V2TIMManager.getInstance().loginStatus == V2TIMManager.V2TIM_STATUS_LOGINED
    }

    private fun ensureLoggedIn() {
        if (!isLoggedIn()) {
            throw IllegalStateException("腾讯 IM 尚未登录，无法加入直播互动群")
        }
    }

    // Refreshes the IM signature when it expires within five minutes; returns true if it was refreshed.
    private suspend fun isImSigValid(): Boolean {
        val current = AuthSessionManager.getLoginResult()
            ?: throw IllegalStateException("登录状态已失效")

        val expireAt = current.imExpireAt
        // Seconds are compared: with now at 1,000, an expiry of 1,400 is past 1,300 and needs no
        // refresh, 1,200 triggers one, and a non-positive expiry never does.
        if (expireAt <= 0 || expireAt > System.currentTimeMillis() / 1_000 + 300) {
            return false
        }

        AuthSessionManager.refreshUserSigSession(current.userSig)
        return true
    }

    private fun toMessageModel(message: V2TIMMessage, groupId: String): LiveIncomingMessage? {
        val payload = when (message.elemType) {
            V2TIMMessage.V2TIM_ELEM_TYPE_TEXT -> {
                // Blank text yields no message rather than an empty comment.
                val content = message.textElem?.text?.takeIf { it.isNotBlank() } ?: return null
                LiveMessagePayload.Comment(content)
            }

            V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM -> {
                // The custom element's bytes are decoded as UTF-8; when that gives empty or blank
                // text, cloudCustomData is parsed instead.
                val payloadText = message.customElem
                    ?.data
                    ?.toString(Charsets.UTF_8)
                    .orEmpty()
                    .ifBlank { message.cloudCustomData.orEmpty() }
                val systemPayload = LiveMessageParser.parseSystemPayload(payloadText)
                if (systemPayload != null) {
                    LiveMessagePayload.System(systemPayload)
                } else {
                    // Unparseable custom messages are logged by seq and random only and dropped,
                    // so the stream continues.
                    CrashLogger.warn(
                        "LiveInteractionClient",
                        "ignore unsupported or malformed live custom message: seq=${message.seq}, random=${message.random}",
                    )
                    return null
                }
            }

            else -> return null
        }

        val currentUser = AuthSessionManager.getLoginResult()
        val senderId = message.sender.orEmpty()
        // msgID is preferred; when blank, a key is built from sender, seq, random and timestamp
        // instead.
        val stableMessageKey = message.msgID
            .orEmpty()
            .ifBlank {
                LiveMessageParser.buildMessageKey(
                    sender = senderId,
                    sequence = message.seq,
                    random = message.random,
                    timestamp = message.timestamp,
                )
            }
        // Blank profile fields fall back to the signed-in user's own display name and avatar when
        // that user sent it; other senders get their id as nickname and an empty avatar.
        val sender = LiveMessageSender(
            userId = senderId,
            nickname = message.nickName
                .orEmpty()
                .ifBlank { if (senderId == currentUser?.userId) currentUser.displayNickname() else senderId },
            avatar = message.faceUrl
                .orEmpty()
                .ifBlank { if (senderId == currentUser?.userId) currentUser.displayAvatar() else "" },
        )

        return LiveIncomingMessage(
            messageId = stableMessageKey,
            groupId = groupId,
            sender = sender,
            payload = payload,
            timestamp = message.timestamp,
            sequence = message.seq,
            random = message.random,
        )
    }
}
