/*
 * Keeps at most one pending publication draft per draft kind for one account in SharedPreferences,
 * and copies the draft's media into a private folder under filesDir. Preference keys and folder
 * names are built from SHA-256 hashes of the account key and draft id. Every public method runs
 * under one companion-level lock, and nested findDraft calls re-enter it. The prepare methods
 * merge the incoming draft with the stored unfinished one, save it, copy its media and save it
 * again. Later calls move the stage through payment, publishing, editing and published. Every
 * write commits synchronously and increments DraftChangeNotifier.
 */
package com.dx.show.app.data.repository

import android.content.Context
import android.content.SharedPreferences
import app.logging.CrashLogger
import app.model.DraftStage
import app.model.PendingPublicationDraft
import app.model.PendingShowPushPayment
import app.model.DraftKind as PublishDraftKind
import java.io.File
import java.io.IOException
import java.security.MessageDigest

internal class PendingPublishDraftStore(
    context: Context,
    accountKey: String,
) {
    private val preferences = context.applicationContext.getSharedPreferences(
        PREFS_NAME,
        Context.MODE_PRIVATE,
    )
    /**
     * The hash prefixes every preference key, so drafts of different accounts sharing the same
     * preferences file never overwrite each other.
     */
    private val accountHash = sha256Hex(accountKey)
    /**
     * Each draft's media lives in a subfolder of this named by the hash of its draftId.
     */
    private val root = File(context.applicationContext.filesDir, "$DRAFTS_FOLDER/$accountHash")

    fun findDraft(draftId: String, kind: PublishDraftKind? = null): PendingPublicationDraft? =
        synchronized(lock) {
            // With no kind given, every kind's slot is read in declaration order, and the first
            // draft with a matching id wins. read may rewrite or clear a slot as a side effect.
            val kinds = if (kind != null) listOf(kind) else PublishDraftKind.entries
            kinds
                .asSequence()
                .mapNotNull(::read)
                .firstOrNull { it.draftId == draftId }
        }

    fun listUnfinishedDrafts(): List<PendingPublicationDraft> = synchronized(lock) {
        // A draft counts as unfinished when it has content and no published content id yet.
        PublishDraftKind.entries
            .mapNotNull(::read)
            .filter { it.hasContent && it.publishedContentId.isBlank() }
    }

    fun prepareDraft(input: PendingPublicationDraft): PendingPublicationDraft =
        preparePendingDraft(input, forPublication = false)

    fun preparePublication(input: PendingPublicationDraft): PendingPublicationDraft =
        preparePendingDraft(input, forPublication = true)

    private fun preparePendingDraft(
        input: PendingPublicationDraft,
        forPublication: Boolean,
    ): PendingPublicationDraft = synchronized(lock) {
        val current = read(input.kind)
        // Preparing a draft that is already published under the same id returns the stored record
        // unchanged, so repeated calls do nothing.
        if (current != null && current.draftId == input.draftId && current.publishedContentId.isNotBlank()) {
            return@synchronized current
        }
        val currentUnfinished = current?.takeIf {
            it.publishedContentId.isBlank() && it.hasContent
        }
        // Each kind has one slot, so a different unfinished draft in it makes check throw
        // IllegalStateException rather than overwrite it.
        check(currentUnfinished == null || currentUnfinished.draftId == input.draftId) {
            "已有待发布作品，请先恢复该作品"
        }
        val currentSession = currentUnfinished?.uploadSession
        val incomingSession = input.uploadSession
        // The session only has to match when both sides carry one. If only the incoming draft has
        // a session, mergeDrafts adopts it.
        if (currentSession != null && incomingSession != null) {
            check(currentSession == incomingSession) { "草稿上传会话已固定，不能切换厂商或账号" }
        }
        // A short-video cover whose file is gone is cleared here, so stageMediaFile does not throw
        // for it.
        val durableInput = if (
            input.kind == PublishDraftKind.SHORT_VIDEO &&
            input.coverPath.isNotBlank() &&
            !File(input.coverPath).isFile
        ) {
            CrashLogger.warn(TAG, "Missing short video cover will be regenerated")
            input.copy(coverPath = "")
        } else {
            input
        }
        // The seed keeps the caller's original media paths and is saved before any copying, so the
        // record exists even if staging fails.
        val seed = mergeDrafts(currentUnfinished, forPublication, durableInput)
        // Only a publication without payment or order may fall back to the original media.
        val protectedSnapshotRequired = !forPublication ||
            seed.payment != null || seed.promotionOrderId != null
        // runCatching also covers both saveDraft calls, so their failures go through the same
        // rethrow rule below.
        runCatching {
            saveDraft(seed)
            val draftRoot = File(root, sha256Hex(input.draftId))
            val stagedVideo = durableInput.videoPath.stageMediaFile(draftRoot)
            val stagedCover = durableInput.coverPath.stageMediaFile(draftRoot)
            val stagedMedia = durableInput.mediaItems.map { item ->
                item.copy(path = item.path.stageMediaFile(draftRoot))
            }
            // The second merge differs from the seed only in the staged paths, and this result is
            // what the caller receives.
            mergeDrafts(
                current = currentUnfinished,
                forPublication = forPublication,
                fallback = durableInput.copy(
                    videoPath = stagedVideo,
                    coverPath = stagedCover,
                    mediaItems = stagedMedia,
                ),
            ).also(::saveDraft)
        }.getOrElse { error ->
            if (
                protectedSnapshotRequired ||
                (error !is IOException && error !is SecurityException)
            ) {
                throw error
            }
            CrashLogger.error(
                TAG,
                "Optional publication backup failed; using current media",
                error,
            )
            seed
        }
    }

    // Copies the media file into the draft folder under a name derived from its path, size and age.
    private fun String.stageMediaFile(directory: File): String {
        // Blank paths stay blank, so optional media such as a missing cover never reach the file
        // checks.
        if (isBlank()) return ""
        val source = File(this)
        if (!source.isFile) {
            throw IOException("待发布作品的媒体文件不存在")
        }
        // A path already inside the draft folder is returned as is, so preparing the same draft
        // again copies nothing.
        if (source.absolutePath.startsWith(directory.absolutePath + File.separator)) {
            return source.absolutePath
        }
        if (!directory.isDirectory && !directory.mkdirs()) {
            throw IOException("无法保存待发布作品媒体")
        }
        // Length and modification time are part of the key, so an edited file at the same path
        // gets a new copy. An unchanged file reuses the existing one.
        val sourceKey = "${source.absolutePath}:${source.length()}:${source.lastModified()}"
        val hashedName = sha256Hex(sourceKey)
        val extension = source.extension.takeIf { it.isNotBlank() }
        val target = File(directory, hashedName + (extension?.let { ".$it" } ?: ""))
        if (!target.isFile) {
            // The copy goes to a .tmp file that is renamed afterwards, so the target name only
            // exists for a complete copy. A leftover temp file is overwritten.
            val temp = File(directory, target.name + ".tmp")
            source.copyTo(temp, overwrite = true)
            if (!temp.renameTo(target)) {
                throw IOException("保存待发布作品媒体失败")
            }
        }
        return target.absolutePath
    }

    fun recordPayment(
        draftId: String,
        payment: PendingShowPushPayment,
        confirmedOrderId: Long?,
    ) {
        synchronized(lock) {
            val current = findDraft(draftId)
                ?: throw IOException("待发布作品记录不存在")
            // Stored flags only carry over when the request number matches. For a new request the
            // incoming flags are taken as given.
            val currentPayment = current.payment
                ?.takeIf { it.requestNo == payment.requestNo }
            saveDraft(
                current.copy(
                    stage = DraftStage.PAYMENT,
                    payment = payment.copy(
                        hasPendingStatus = payment.hasPendingStatus ||
                            currentPayment?.hasPendingStatus == true,
                        paymentClicked = payment.paymentClicked ||
                            currentPayment?.paymentClicked == true,
                        sdkPaymentAttempted = payment.sdkPaymentAttempted ||
                            currentPayment?.sdkPaymentAttempted == true,
                        sdkPaymentSucceeded = payment.sdkPaymentSucceeded ||
                            currentPayment?.sdkPaymentSucceeded == true,
                    ),
                    promotionOrderId = confirmedOrderId ?: current.promotionOrderId,
                    promotionProductName = if (confirmedOrderId != null) {
                        payment.productName
                    } else {
                        current.promotionProductName
                    },
                ),
            )
        }
    }

    /**
     * Returns null when no draft has this id, otherwise Unit after saving.
     */
    fun markPublishing(draftId: String): Unit? = synchronized(lock) {
        findDraft(draftId)?.let { saveDraft(it.copy(stage = DraftStage.PUBLISHING)) }
    }

    /**
     * Going back to editing drops the payment record.
     */
    fun markEditing(draftId: String): Unit? = synchronized(lock) {
        findDraft(draftId)?.let { draft ->
            saveDraft(draft.copy(stage = DraftStage.EDITING, payment = null))
        }
    }

    fun markPublished(
        draftId: String,
        contentId: String,
    ): Unit? = synchronized(lock) {
        findDraft(draftId)?.let { draft ->
            saveDraft(
                draft.copy(
                    stage = DraftStage.PUBLISHED,
                    publishedContentId = contentId,
                ),
            )
        }
    }

    /**
     * A published draft keeps its preference entry, so preparing the same id still returns it. The
     * media folder is deleted in both cases.
     */
    fun deleteDraft(draftId: String) {
        synchronized(lock) {
            val draft = findDraft(draftId) ?: return
            if (draft.publishedContentId.isBlank()) {
                preferences.edit()
                    .remove(storageKey(draft.kind))
                    .commitEditor()
            }
            File(root, sha256Hex(draftId)).deleteRecursively()
            DraftChangeNotifier.increment()
        }
    }

    /**
     * Saving overwrites the single slot for the draft's kind.
     */
    private fun saveDraft(draft: PendingPublicationDraft) {
        preferences.edit()
            .putString(storageKey(draft.kind), PendingDraftCodec.encodeDraft(draft))
            .commitEditor()
        DraftChangeNotifier.increment()
    }

    private fun read(kind: PublishDraftKind): PendingPublicationDraft? {
        val raw = preferences.getString(storageKey(kind), null) ?: return null
        val decoded = try {
            PendingDraftCodec.decodeDraft(raw, kind)
        } catch (error: Exception) {
            // The raw value is parked under a key suffixed with its own hash, so different
            // unreadable values do not overwrite each other. The next read of this kind then
            // returns null.
            CrashLogger.error(TAG, "Read publication draft failed", error)
            // Keep the unreadable value aside and clear the slot.
            preferences.edit()
                .putString(
                    "${storageKey(kind)}.unreadable.${sha256Hex(raw)}",
                    raw,
                )
                .remove(storageKey(kind))
                .commitEditor()
            DraftChangeNotifier.increment()
            return null
        }
        // Migrated drafts are written back re-encoded, so later reads decode the current form
        // directly.
        if (decoded.needsMigration) {
            preferences.edit()
                .putString(
                    storageKey(kind),
                    PendingDraftCodec.encodeDraft(decoded.draft),
                )
                .commitEditor()
        }
        return decoded.draft
    }

    private fun storageKey(kind: PublishDraftKind): String = "$accountHash.${kind.name}"

    private fun SharedPreferences.Editor.commitEditor() {
        // commit returns false when the write fails, and this turns that into an IOException for
        // the caller.
        if (!commit()) {
            val error = IOException("保存待发布作品失败，请重试")
            CrashLogger.error(TAG, "Persist publication draft failed", error)
            throw error
        }
    }

    private companion object {
        private const val TAG = "PendingPublishDraftStore"

        /**
         * The lock lives in the companion, so it is shared by every instance regardless of
         * account.
         */
        val lock = Any()
        const val PREFS_NAME = "pending_publish_drafts"
        const val DRAFTS_FOLDER = "pending_publish_drafts"

        /**
         * Produces 64 lowercase hex characters, which are usable in both preference keys and file
         * names.
         */
        fun sha256Hex(value: String): String =
            MessageDigest.getInstance("SHA-256")
                .digest(value.toByteArray(Charsets.UTF_8))
                .joinToString("") { "%02x".format(it) }

        /**
         * The fallback supplies content, while the payment and published content id always come
         * from current. With no current draft the payment is null. The upload session prefers
         * current, and the order id and product name prefer the fallback. Preparing for
         * publication forces the PUBLISHING stage; otherwise the stored stage is kept, or the
         * fallback's if there is none.
         */
        fun mergeDrafts(
            current: PendingPublicationDraft?,
            forPublication: Boolean,
            fallback: PendingPublicationDraft,
        ) = fallback.copy(
            payment = current?.payment,
            promotionOrderId = fallback.promotionOrderId ?: current?.promotionOrderId,
            promotionProductName = fallback.promotionProductName.ifBlank {
                current?.promotionProductName.orEmpty()
            },
            uploadSession = current?.uploadSession ?: fallback.uploadSession,
            publishedContentId = current?.publishedContentId.orEmpty(),
            stage = if (forPublication) DraftStage.PUBLISHING else current?.stage ?: fallback.stage,
        )
    }
}
