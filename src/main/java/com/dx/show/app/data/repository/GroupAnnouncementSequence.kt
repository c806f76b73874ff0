/*
 * Tracks, for each logged-in account and group, the highest message sequence number of a member
 * join change made by someone else, and keeps it in MMKV. onNewMessage filters incoming IM
 * messages, checks the stored value under a shared lock and signals the changes flow only when the
 * number moves forward. getSequence reads the same value and returns 0 when nothing is stored or
 * nobody is logged in. Keys are built from the current login, so both calls need an active
 * session.
 */
package com.dx.show.app.data.repository

import android.util.Base64
import com.dx.show.app.core.util.MessageNotificationFilter
import com.dx.show.app.data.model.entities.sessionAccountKey
import com.tencent.imsdk.v2.V2TIMMessage
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import app.logging.MmkvHolder as KvStorage

object GroupAnnouncementSequence {
    private val storageLock = Any()
    /**
     * There is no replay and there are 16 buffer slots, so tryEmit never suspends, and a signal
     * sent while nothing is collecting is dropped.
     */
    private val _changes = MutableSharedFlow<Unit>(
        replay = 0,
        extraBufferCapacity = 16
    )
    val changes: SharedFlow<Unit> = _changes.asSharedFlow()

    fun onNewMessage(message: V2TIMMessage) {
        if (message.isSelf || !MessageNotificationFilter.hasMemberJoinChange(message)) {
            return
        }
        val loginResult = AuthSessionManager.loginResult ?: return
        val operatorUserId = message.groupTipsElem?.opMember?.userID
        if (operatorUserId == loginResult.userId) {
            return
        }
        val groupId = message.groupID?.takeIf { it.isNotBlank() } ?: return
        val sequence = message.seq.takeIf { it > 0L } ?: return
        val sequenceKey = buildSequenceKey(groupId) ?: return
        // Only store and announce a sequence newer than the one already saved.
        synchronized(storageLock) {
            val storedSequence = KvStorage.mmkv.decodeLong(sequenceKey, 0L)
            if (sequence <= storedSequence) {
                return
            }
            KvStorage.mmkv.encode(sequenceKey, sequence)
        }
        // This runs outside the lock and carries no payload, so collectors call getSequence to
        // read the new value.
        _changes.tryEmit(Unit)
    }

    fun getSequence(groupId: String): Long {
        val sequenceKey = buildSequenceKey(groupId) ?: return 0L
        return synchronized(storageLock) {
            KvStorage.mmkv.decodeLong(sequenceKey, 0L)
        }
    }

    private fun buildSequenceKey(groupId: String): String? {
        val accountKey = AuthSessionManager.loginResult
            ?.sessionAccountKey()
            ?.takeIf { it.isNotBlank() }
            ?: return null
        return "group_announcement_sequence_${encodeBase64(accountKey)}_${encodeBase64(groupId)}"
    }

    private fun encodeBase64(value: String): String {
        return Base64.encodeToString(
            value.toByteArray(Charsets.UTF_8),
            Base64.URL_SAFE or Base64.NO_WRAP
        )
    }
}
