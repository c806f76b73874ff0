/*
 * Loads the pending publication drafts for a session key and stores both the key and the list on
 * the fragment.
 */
package com.dx.show.ui.fragments

import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.logging.CrashLogger

class MainFragmentPendingDraftsCollector(private val fragment: MainFragment) :
    suspend (String) -> Unit {
    override suspend fun invoke(it: String) {
        try {
            // The IO work gets the application context rather than the fragment. If the fragment
            // is detached, requireContext throws here and the generic catch below handles it.
            val context = fragment.requireContext().applicationContext
            // A blank key, which is what a logged-out session produces, skips the disk read and
            // yields an empty list.
            val drafts = if (it.isBlank()) emptyList() else
                withContext(Dispatchers.IO)
                { MainFragmentLoadDraftsWorker(context, it).invoke(this) }
            fragment.pendingDraftsAccountKey = it
            fragment.pendingDrafts = drafts
        } catch (e: CancellationException) {
            // Cancellation, for example when collectLatest replaces this load, is rethrown so it
            // is neither logged nor written to the fragment.
            throw e
        } catch (e: Exception) {
            CrashLogger.error("MainFragment", "Load pending publication drafts failed", e)
            // On any other failure the key is still recorded with an empty list, so drafts from an
            // earlier key are not left in place.
            fragment.pendingDraftsAccountKey = it
            fragment.pendingDrafts = emptyList()
        }
    }
}
