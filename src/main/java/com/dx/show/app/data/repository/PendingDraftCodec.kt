package com.dx.show.app.data.repository

import app.logging.GsonUtils
import app.model.DraftKind
import app.model.PendingPublicationDraft

/**
 * Writes a pending publication draft as JSON and reads it back for the slot of its kind.
 */
internal object PendingDraftCodec {
    /** A read draft, and whether its stored form should be written again in the current form. */
    class DecodedDraft(val draft: PendingPublicationDraft, val needsMigration: Boolean)

    fun encodeDraft(draft: PendingPublicationDraft): String = GsonUtils.getGson().toJson(draft)

    /**
     * Throws when [raw] is not a draft. A record stored without its kind, or under another kind,
     * takes the kind of the slot it was read from and is marked for rewriting.
     */
    fun decodeDraft(raw: String, kind: DraftKind): DecodedDraft {
        val draft = GsonUtils.getGson().fromJson(raw, PendingPublicationDraft::class.java)
            ?: throw IllegalArgumentException("Empty publication draft")
        @Suppress("SENSELESS_COMPARISON")
        require(draft.id != null && draft.id.isNotBlank()) { "Publication draft without id" }
        @Suppress("SENSELESS_COMPARISON")
        return if (draft.kind == null || draft.kind != kind) {
            DecodedDraft(draft.copy(kind = kind), needsMigration = true)
        } else {
            DecodedDraft(draft, needsMigration = false)
        }
    }
}
