/*
 * Brings up the live room's IM and hands the activity an ordered message backlog. run enters the
 * conversation, then fetches recent messages and merges them with the activity's
 * pendingLiveMessages buffer. It appends that merged batch, and only after that turns buffering
 * off and flushes whatever was queued meanwhile. A failed connection or history load is logged and
 * does not stop the later steps, while cancellation is rethrown at each stage.
 */
package com.dx.show.ui.activities.live

import com.dx.show.app.data.model.ToastType
import com.dx.show.app.data.repository.AuthSessionManager
import com.dx.show.app.data.repository.LiveRepository
import com.dx.show.app.live.BannedNoticeUtils
import com.dx.show.app.live.LiveIncomingMessage
import com.dx.show.app.live.LiveInteractionClient
import com.dx.show.app.live.LiveMessageParser
import java.util.concurrent.CancellationException
import app.logging.CrashLogger
import app.toast.ToastHelper

/**
 * Connects the live IM, then replays recent history together with the messages
 * buffered while loading, ordered and without duplicates.
 */
class LiveImSetup(
    private val conversationId: String,
    private val activity: LiveRoomActivity,
    private val bannedJoined: Boolean,
) {
    suspend fun run() {
        runCatching {
            LiveInteractionClient.enter(
                conversationId,
                activity.isHost,
                bannedJoined,
            )
            activity.setImConnected(true)
            // A missing login result passes an empty signature rather than null.
            activity.updateUserSig(AuthSessionManager.getLoginResult()?.userSig.orEmpty())
            activity.refreshLiveImState()
        }.onFailure { throwable ->
            if (throwable is CancellationException) {
                // Rethrowing keeps coroutine cancellation from being handled as an ordinary
                // connection failure with a toast.
                throw throwable
            }
            activity.setImConnected(false)
            CrashLogger.error("LiveRoomActivity", "connect live IM failed", throwable)
            ToastHelper.showToast(
                BannedNoticeUtils.normalizeNotice(throwable.message, "直播互动连接失败"),
                ToastType.Confirmation,
            )
        }
        // Remote messages come before the buffered ones in the merge, so on a duplicate messageId
        // the remote copy is kept. Order is timestamp, then seq, then random.
        val remoteMessages = runCatching {
            LiveRepository.fetchRecentMessages(activity.liveRoomId)
                .mapNotNull { dto ->
                    val incomingMessage = LiveMessageParser.buildMessage(conversationId, dto)
                    // A message the parser cannot build is logged with its seq and random, then
                    // dropped by mapNotNull.
                    if (incomingMessage == null) {
                        CrashLogger.warn(
                            "LiveRoomActivity",
                            "ignore unsupported recent live message: " +
                                "seq=${dto.msgSeq}, random=${dto.msgRandom}",
                        )
                    }
                    incomingMessage
                }
                .filterNot { incomingMessage -> incomingMessage.isSystemMessage }
        }.getOrElse { throwable ->
            if (throwable is CancellationException) {
                throw throwable
            }
            CrashLogger.error("LiveRoomActivity", "load recent live messages failed", throwable)
            // With no history, only the buffered messages are replayed.
            emptyList()
        }
        (remoteMessages + activity.pendingLiveMessages.toList().also { activity.pendingLiveMessages.clear() })
            .distinctBy { incomingMessage -> incomingMessage.messageId }
            .sortedWith(
                compareBy<LiveIncomingMessage> { incomingMessage: LiveIncomingMessage ->
                    incomingMessage.timestamp
                }
                    .thenBy { incomingMessage: LiveIncomingMessage -> incomingMessage.sequence }
                    .thenBy { incomingMessage: LiveIncomingMessage -> incomingMessage.random },
            )
            .forEach { incomingMessage: LiveIncomingMessage ->
                activity.appendLiveMessage(incomingMessage)
            }
        // Buffering is switched off only after the merged batch has been appended, so that batch
        // goes out before the flush below.
        activity.setBufferingLiveMessages(false)
        // Flush whatever arrived after the buffered messages were taken for the merge.
        activity.pendingLiveMessages.toList().also {
            activity.pendingLiveMessages.clear()
        }.forEach { incomingMessage: LiveIncomingMessage ->
            activity.appendLiveMessage(incomingMessage)
        }
        // Refreshed a second time, after the replay and flush, even when the connection failed.
        activity.refreshLiveImState()
    }
}
