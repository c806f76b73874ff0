/*
 * Stores per-account, per-conversation message drafts in MMKV and announces when they change. Each
 * public entry point first builds a DraftTarget from the logged-in account key and the
 * conversation id that MessageRepository resolves, and returns nothing when either is missing. All
 * reads and writes run through readDraft and writeDraft under one lock. Each draft is split across
 * several keys, and each account also keeps a set of conversation ids that getAllDrafts walks.
 * saveDraft also emits a DraftChange and pushes the saved text to MessageRepository, while
 * storeDraft only writes.
 */
package com.dx.show.app.data.repository

import android.util.Base64
import com.dx.show.app.core.util.GroupMentionHelper
import com.dx.show.app.core.util.GroupMentionRange
import app.logging.MmkvHolder as KvStorage
import com.dx.show.app.data.model.entities.sessionAccountKey
import app.model.ConversationType
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

object ConversationDraftRepository {
    /**
     * Names where a draft lives; both fields pass through encodeKey into every storage key for
     * that draft.
     */
    data class DraftTarget(
        val accountKey: String,
        val conversationId: String
    )

    /**
     * Emitted only by saveDraft; collectors can pass it to isChangeForCurrentAccount to ignore
     * other accounts.
     */
    data class DraftChange(
        val accountKey: String,
        val conversationId: String
    )

    data class ConversationDraft(
        val text: String,
        val updatedAt: Long,
        val conversationType: ConversationType,
        val targetId: String,
        val title: String,
        val mentions: List<GroupMentionRange>
    )

    private const val KEY_PREFIX = "conversation_draft"
    private val storageLock = Any()
    /**
     * The extra buffer lets tryEmit succeed without suspending while up to 16 events wait for slow
     * collectors; past that, tryEmit returns false and the event is lost.
     */
    private val _draftChanges = MutableSharedFlow<DraftChange>(extraBufferCapacity = 16)
    val draftChanges: SharedFlow<DraftChange> = _draftChanges.asSharedFlow()

    fun saveDraft(
        conversationType: ConversationType,
        targetId: String,
        title: String,
        text: String,
        mentions: List<GroupMentionRange>
    ) {
        val target = buildTarget(conversationType, targetId) ?: return
        // The lock keeps writeDraft's read, compare and write of both the draft keys and the id
        // set from interleaving with another call.
        val savedDraft = synchronized(storageLock) {
            writeDraft(
                target = target,
                conversationType = conversationType,
                targetId = targetId,
                title = title,
                text = text.nonBlankOrEmpty(),
                mentions = mentions
            )
        }
        // Runs outside the lock and after the write, and fires even when writeDraft found nothing
        // to change.
        _draftChanges.tryEmit(
            DraftChange(
                accountKey = target.accountKey,
                conversationId = target.conversationId
            )
        )
        // Passes the text as saved, so blank input reaches MessageRepository as "".
        MessageRepository.updateConversationDraft(target.conversationId, savedDraft.text)
    }

    /**
     * Performs the same write as saveDraft, but emits no change and skips MessageRepository;
     * returns null when there is no account or no conversation id.
     */
    fun storeDraft(
        conversationType: ConversationType,
        targetId: String,
        title: String = "",
        text: String,
        mentions: List<GroupMentionRange> = emptyList()
    ): ConversationDraft? {
        val target = buildTarget(conversationType, targetId) ?: return null
        return synchronized(storageLock) {
            writeDraft(
                target = target,
                conversationType = conversationType,
                targetId = targetId,
                title = title,
                text = text.nonBlankOrEmpty(),
                mentions = mentions
            )
        }
    }

    fun getDraft(
        conversationType: ConversationType,
        targetId: String
    ): ConversationDraft? {
        val target = buildTarget(conversationType, targetId) ?: return null
        return synchronized(storageLock) {
            readDraft(
                target = target,
                fallbackConversationType = conversationType,
                fallbackTargetId = targetId
            )
        }
    }

    /**
     * With no one logged in, every change is treated as foreign.
     */
    fun isChangeForCurrentAccount(change: DraftChange): Boolean {
        val currentAccountKey = currentAccountKey() ?: return false
        return currentAccountKey == change.accountKey
    }

    fun getAllDrafts(): Map<String, ConversationDraft> {
        val currentAccountKey = currentAccountKey() ?: return emptyMap()
        return synchronized(storageLock) {
            val conversationIds = KvStorage.mmkv.decodeStringSet(
                conversationIdsKey(currentAccountKey),
                emptySet()
            ).orEmpty()

            // No fallbacks are given here, so ids whose text key is gone, or whose stored type or
            // target id cannot be read, are silently left out.
            conversationIds.mapNotNull { conversationId ->
                readDraft(DraftTarget(currentAccountKey, conversationId))
                    ?.let { draft -> conversationId to draft }
            }.toMap()
        }
    }

    private fun writeDraft(
        target: DraftTarget,
        conversationType: ConversationType,
        targetId: String,
        title: String,
        text: String,
        mentions: List<GroupMentionRange>
    ): ConversationDraft {
        val existingDraft = readDraft(target)
        val normalizedDraftText = text
        // Keeps the old timestamp when the text is unchanged. For example, an existing "hi" at
        // 1000 saved again as "hi" with a new title stays at 1000, while "hi!" gets the current
        // time. A stored timestamp of 0 is always replaced.
        val updatedAt = when {
            existingDraft != null &&
                existingDraft.text == normalizedDraftText &&
                existingDraft.updatedAt > 0L -> existingDraft.updatedAt
            else -> System.currentTimeMillis()
        }
        val nextDraft = ConversationDraft(
            text = normalizedDraftText,
            updatedAt = updatedAt,
            conversationType = conversationType,
            targetId = targetId,
            title = title.ifBlank { existingDraft?.title.orEmpty() },
            mentions = if (normalizedDraftText.isEmpty()) emptyList() else mentions
        )
        // Data class equality compares every field, including the mentions list; an identical
        // draft skips all storage writes.
        if (existingDraft == nextDraft) {
            return existingDraft
        }
        KvStorage.mmkv.encode(textKey(target), nextDraft.text)
        KvStorage.mmkv.encode(mentionsKey(target), GroupMentionHelper.toJson2(nextDraft.mentions))
        KvStorage.mmkv.encode(timestampKey(target), nextDraft.updatedAt)
        KvStorage.mmkv.encode(typeKey(target), nextDraft.conversationType.name)
        KvStorage.mmkv.encode(targetIdKey(target), nextDraft.targetId)
        KvStorage.mmkv.encode(titleKey(target), nextDraft.title)
        val idsKey = conversationIdsKey(target.accountKey)
        val ids = KvStorage.mmkv.decodeStringSet(idsKey, emptySet()).orEmpty().toMutableSet()
        // add returns true only for an id not seen before, so the set is re-encoded only when it
        // grows.
        if (ids.add(target.conversationId)) {
            KvStorage.mmkv.encode(idsKey, ids)
        }
        return nextDraft
    }

    // Stored type and target id win; the fallbacks are only used when they are missing or blank.
    private fun readDraft(
        target: DraftTarget,
        fallbackConversationType: ConversationType? = null,
        fallbackTargetId: String = ""
    ): ConversationDraft? {
        val textKey = textKey(target)
        // The text key alone marks whether a draft exists, even when it holds "".
        if (!KvStorage.mmkv.contains(textKey)) {
            return null
        }
        // A stored name that matches no enum entry falls back like a missing one; with no fallback
        // either, the draft is unreadable.
        val conversationType = KvStorage.mmkv.decodeString(typeKey(target), null)
            ?.let { storedType ->
                ConversationType.entries.firstOrNull { it.name == storedType }
            }
            ?: fallbackConversationType
            ?: return null
        val targetId = KvStorage.mmkv.decodeString(targetIdKey(target), "")
            .orEmpty()
            .ifBlank { fallbackTargetId }
        if (targetId.isBlank()) {
            return null
        }
        return ConversationDraft(
            text = KvStorage.mmkv.decodeString(textKey, "").orEmpty(),
            updatedAt = KvStorage.mmkv.decodeLong(timestampKey(target), 0L),
            conversationType = conversationType,
            targetId = targetId,
            title = KvStorage.mmkv.decodeString(titleKey(target), "").orEmpty(),
            mentions = GroupMentionHelper.parseRanges(
                KvStorage.mmkv.decodeString(mentionsKey(target), null)
            )
        )
    }

    /**
     * Whitespace-only input such as "  \n" becomes "", which writeDraft treats as an empty draft.
     */
    private fun String.nonBlankOrEmpty(): String = if (isBlank()) "" else this

    private fun buildTarget(
        conversationType: ConversationType,
        targetId: String
    ): DraftTarget? {
        val currentAccountKey = currentAccountKey() ?: return null
        // A blank conversation id means the draft cannot be addressed at all.
        val conversationId = MessageRepository.resolveConversationId(conversationType, targetId)
        if (conversationId.isBlank()) {
            return null
        }
        return DraftTarget(
            accountKey = currentAccountKey,
            conversationId = conversationId
        )
    }

    /**
     * A blank session key counts as logged out, so no draft calls touch storage.
     */
    private fun currentAccountKey(): String? {
        return AuthSessionManager.loginResult
            ?.sessionAccountKey()
            ?.takeIf { it.isNotBlank() }
    }

    private fun textKey(target: DraftTarget) = "${KEY_PREFIX}:${target.accountKey.encodeKey()}:${target.conversationId.encodeKey()}:text"

    private fun typeKey(target: DraftTarget) = "${KEY_PREFIX}:${target.accountKey.encodeKey()}:${target.conversationId.encodeKey()}:conversation_type"

    private fun targetIdKey(target: DraftTarget) = "${KEY_PREFIX}:${target.accountKey.encodeKey()}:${target.conversationId.encodeKey()}:target_id"

    private fun titleKey(target: DraftTarget) = "${KEY_PREFIX}:${target.accountKey.encodeKey()}:${target.conversationId.encodeKey()}:title"

    private fun timestampKey(target: DraftTarget) = "${KEY_PREFIX}:${target.accountKey.encodeKey()}:${target.conversationId.encodeKey()}:timestamp"

    /**
     * Derived from the text key, giving the same prefix followed by ":text:mentions".
     */
    private fun mentionsKey(target: DraftTarget) = "${textKey(target)}:mentions"

    /**
     * One id set per account, shared by every conversation of that account.
     */
    private fun conversationIdsKey(accountKey: String) = "$KEY_PREFIX:${accountKey.encodeKey()}:conversation_ids"

    // URL-safe Base64 keeps the ':' separators in storage keys unambiguous.
    private fun String.encodeKey(): String = Base64.encodeToString(toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP)
}
