/*
 * Keeps one publication draft for an account in sync with its store. Snapshots passed to emitState
 * go into a state flow that one background job collects and saves. updateState, persistState and
 * commit first cancel that job and wait for it, so a pending background save does not run
 * alongside their own store call. After commit or close, new snapshots are ignored.
 */
package com.dx.show.app.core.util

import android.content.Context
import app.logging.CrashLogger
import app.model.DraftKind
import app.model.PendingPublicationDraft
import com.dx.show.app.data.repository.PendingPublishDraftStore
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class DraftSession(
    context: Context,
    val accountKey: String,
    val id: String,
    private val scope: CoroutineScope,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) {
    private val repository = PendingPublishDraftStore(context, accountKey)
    /**
     * A StateFlow keeps only the newest value. If saving is slower than emitting, snapshots in
     * between are skipped and only the latest is saved. The initial null is filtered out before
     * saving.
     */
    private val stateFlow = MutableStateFlow<PendingPublicationDraft?>(null)
    private var syncJob: Job? = null
    private var closed = false

    // Publishes the latest snapshot and starts the background saver if it is not already running.
    fun emitState(snapshot: PendingPublicationDraft) {
        if (closed) return
        stateFlow.value = snapshot
        // The saver is started again after updateState or persistState has cleared it, so later
        // snapshots are still saved.
        if (syncJob?.isActive != true) {
            syncJob = scope.launch(ioDispatcher) {
                stateFlow.filterNotNull().collect(StateSaver())
            }
        }
    }

    suspend fun updateState(state: PendingPublicationDraft): PendingPublicationDraft {
        // Unlike commit and close, this does not set closed, so a later emitState restarts
        // background saving.
        syncJob?.cancelAndJoin()
        syncJob = null
        return withContext(ioDispatcher) {
            repository.prepareDraft(state)
        }
    }

    suspend fun loadDraft(kind: DraftKind?): PendingPublicationDraft? = withContext(ioDispatcher) {
        repository.findDraft(id, kind)
    }

    suspend fun persistState(state: PendingPublicationDraft): PendingPublicationDraft {
        syncJob?.cancelAndJoin()
        syncJob = null
        return withContext(ioDispatcher) {
            repository.preparePublication(state)
        }
    }

    suspend fun discardDraft() {
        withContext(ioDispatcher) {
            repository.deleteDraft(id)
        }
    }

    suspend fun commit(publicationId: String) {
        closed = true
        // NonCancellable lets the wait and markPublished finish even if the caller is cancelled
        // once closed is set.
        withContext(NonCancellable + ioDispatcher) {
            syncJob?.cancelAndJoin()
            repository.markPublished(id, publicationId)
        }
    }

    suspend fun close() {
        closed = true
        syncJob?.cancelAndJoin()
        withContext(ioDispatcher) {
            repository.deleteDraft(id)
        }
    }

    private inner class StateSaver : FlowCollector<PendingPublicationDraft> {
        override suspend fun emit(value: PendingPublicationDraft) {
            try {
                repository.prepareDraft(value)
            } catch (cancellation: CancellationException) {
                // Cancellation is rethrown so cancelAndJoin can stop the collector. Other failures
                // are logged and the saver moves on to the next snapshot.
                throw cancellation
            } catch (throwable: Exception) {
                CrashLogger.error("PublishDraftSession", "Save publication editor state failed", throwable)
            }
        }
    }
}
