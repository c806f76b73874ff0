package com.dx.show.ui.fragments

import com.dx.show.app.core.util.DraftSession
import app.model.DraftKind
import app.model.PendingPublicationDraft

/**
 * Adapts draftSession.loadDraft to a keyed call; every key yields the same draft kind.
 */
internal class FetchShortVideoDetailsTask(
    private val draftSession: DraftSession
) {
    // The key is ignored; the short-video draft is always loaded.
    suspend operator fun invoke(key: String): PendingPublicationDraft? =
        draftSession.loadDraft(DraftKind.SHORT_VIDEO)
}
