/*
 * Gates outgoing messages so that at most one send per account, conversation type and target runs
 * at a time, refusing sends that teen mode or stranger rules block. Each send locks that target's
 * mutex and re-checks teen mode. For C2C it also checks friendship, mutual follow and the stranger
 * stage state. It then confirms the account is unchanged, records a stage attempt for non-mutual
 * strangers and runs the caller's action with that attempt key.
 */
package com.dx.show.app.core.util

import app.model.ConversationType
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class MessageSendGate(
    private val currentAccountId: () -> String,
    private val isTeenModeEnabled: () -> Boolean,
    private val isFriend: suspend (String) -> Boolean,
    private val isMutualFollow: suspend (String) -> Boolean,
    private val loadStrangerState: suspend (String) -> StrangerChatState
) {
    /**
     * One Mutex per target key, created on first use; runLocked and C2C sends share the same
     * mutex.
     */
    private val mutexes = ConcurrentHashMap<TargetKey, Mutex>()
    /**
     * Latest attempt per target, so a second send in one stage is refused before the loaded state
     * shows the first.
     */
    private val sentRecords = ConcurrentHashMap<TargetKey, StageAttemptKey>()
    private val sequence = AtomicLong()

    fun clearSendRecords() {
        sentRecords.clear()
    }

    /**
     * The two-argument remove deletes only if the stored key still equals send, so a newer attempt
     * stays recorded.
     */
    fun removeSentRecord(accountId: String, targetId: String, send: StageAttemptKey) {
        sentRecords.remove(TargetKey(accountId, ConversationType.C2C, targetId), send)
    }

    suspend fun <T> runLocked(accountId: String, targetId: String, action: suspend () -> T): T {
        val key = TargetKey(accountId, ConversationType.C2C, targetId)
        return mutexes.getOrPut(key) { Mutex() }.withLock {
            check(currentAccountId() == accountId) { "Message sender changed during verification" }
            action()
        }
    }

    suspend fun <T> sendMessage(
        type: ConversationType,
        targetId: String,
        isText: Boolean,
        action: suspend (StageAttemptKey?) -> T
    ): T {
        val accountId = currentAccountId()
        check(accountId.isNotBlank() && targetId.isNotBlank()) { "Message sender or target is missing" }
        val key = TargetKey(accountId, type, targetId)
        return mutexes.getOrPut(key) { Mutex() }.withLock {
            checkNotTeenMode()
            // Non-C2C types skip these checks and get a null attempt key.
            val strangerState = if (type == ConversationType.C2C) {
                if (!isText && !isFriend(targetId)) {
                    throw MessageBlockedException(BlockReason.NON_FRIEND_TEXT_ONLY)
                }
                if (!isMutualFollow(targetId)) {
                    checkNotTeenMode()
                    strangerState@ loadStrangerState(targetId).also { state ->
                        // A stranger may only send once per stage, unless the relation became mutual
                        if (!state.isMutual() && (state.hasSent || state.hasPendingSend || sentRecords[key]?.stageId == state.stageId)) {
                            throw MessageBlockedException(BlockReason.NON_FRIEND_LIMIT)
                        }
                    }
                } else {
                    null
                }
            } else {
                null
            }
            // The checks above suspend, so the account and teen mode are checked again before
            // committing.
            check(currentAccountId() == accountId) { "Message sender changed during verification" }
            checkNotTeenMode()
            val attemptKey = strangerState?.let { StageAttemptKey(it.stageId, sequence.incrementAndGet()) }
            // For example, stageId 3 with sequence at 7 records (3, 8), which blocks further
            // stage-3 sends until removeSentRecord receives (3, 8).
            if (attemptKey != null && strangerState?.isMutual() != true) {
                sentRecords[key] = attemptKey
            }
            action(attemptKey)
        }
    }

    fun checkNotTeenMode() {
        if (isTeenModeEnabled()) throw MessageBlockedException(BlockReason.TEEN_MODE)
    }

    data class TargetKey(
        val accountId: String,
        val type: ConversationType,
        val targetId: String
    )
}
