/*
 * Reads the unfinished publication drafts for one user from a draft store built on the given
 * context. The read runs on the caller's thread, and the pending-drafts collector calls it on the
 * IO dispatcher.
 */
package com.dx.show.ui.fragments

import android.content.Context
import com.dx.show.app.data.repository.PendingPublishDraftStore
import kotlinx.coroutines.CoroutineScope
import app.model.PendingPublicationDraft

class MainFragmentLoadDraftsWorker(
    private val context: Context,
    private val userId: String
) : suspend (CoroutineScope) -> List<PendingPublicationDraft> {
    override suspend fun invoke(p1: CoroutineScope): List<PendingPublicationDraft> {
        return PendingPublishDraftStore(context, userId).listUnfinishedDrafts()
    }
}
