/*
 * Writes a draft's recovery markers into navigation arguments and later reads them back, checking
 * account, kind and id before loading the draft. restoreDraft returns null when no recovery was
 * requested and throws IllegalStateException on any mismatch or failed load.
 */
package app.publication.draft

import android.os.Bundle
import app.model.DraftKind
import app.model.PendingPublicationDraft

object DraftRecovery {
    fun putDraftIntoArgs(
        args: Bundle,
        draft: PendingPublicationDraft,
        accountKey: String,
    ): Bundle = args.apply {
        putBoolean("recover_publication_draft", true)
        putString("publication_draft_account", accountKey)
        putString("publication_draft_kind", draft.kind.name)
        putString("publication_draft_id", draft.draftId)
    }

    suspend fun restoreDraft(
        args: Bundle?,
        accountKey: String,
        kind: DraftKind,
        load: suspend (String) -> PendingPublicationDraft?,
    ): PendingPublicationDraft? {
        // A null Bundle or an absent flag means no recovery, so the caller starts without a draft.
        if (args?.getBoolean("recover_publication_draft") != true) {
            return null
        }
        if (
            args.getString("publication_draft_account") != accountKey ||
            args.getString("publication_draft_kind") != kind.name
        ) {
            error("草稿恢复入口已失效，请从首页重新进入")
        }
        val draftId = args.getString("publication_draft_id").orEmpty()
        if (draftId.isBlank()) {
            error("草稿恢复入口缺少作品标识")
        }
        val draft = load(draftId)
            ?: error("该草稿暂时无法恢复，请返回首页重新选择")
        // The loaded draft is checked again because load may return a draft with another id or
        // kind.
        if (draft.draftId != draftId || draft.kind != kind) {
            error("草稿与恢复入口不匹配")
        }
        return draft
    }
}
