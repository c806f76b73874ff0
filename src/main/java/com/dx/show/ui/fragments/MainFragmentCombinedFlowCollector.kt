/*
 * Derives a session account key whenever the data change tracker or the login result emits, and
 * reloads the pending publication drafts for that key.
 */
package com.dx.show.ui.fragments

import com.dx.show.app.data.repository.AuthSessionManager
import com.dx.show.app.data.repository.DataChangeTracker
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine

class MainFragmentCombinedFlowCollector(private val fragment: MainFragment) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(p1: CoroutineScope) {
        // collectLatest cancels a draft load that is still running when a newer key arrives, so
        // only the latest key's drafts are stored.
        combine(DataChangeTracker.changes, AuthSessionManager.loginResultFlow, MainFragmentSessionKeySuspend())
            .collectLatest(MainFragmentPendingDraftsCollector(fragment))
    }
}
