/*
 * Refreshes a fragment when the auth session's communication recovery state reports a newer ready
 * revision within the same session generation. The generation and starting revision are read once
 * at call time. Collection runs in the view lifecycle scope, so this must be called while the
 * fragment has a view.
 */
package app.toast

import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.logging.CrashLogger
import com.dx.show.app.data.repository.AuthSessionManager
import kotlinx.coroutines.launch

fun Fragment.observeRevisions(
    hasOpened: () -> Boolean,
    refresh: () -> Unit,
) {
    val generation = AuthSessionManager.sessionGeneration.value
    var lastRevision = AuthSessionManager.communicationRecoveryState.value.revision
    viewLifecycleOwner.lifecycleScope.launch {
        AuthSessionManager.communicationRecoveryState.collect { state ->
            if (state.generation != generation || !state.isReady || state.revision <= lastRevision) return@collect
            // The revision is recorded even when hasOpened() is false, so that revision never
            // triggers a refresh later.
            lastRevision = state.revision
            if (hasOpened()) {
                CrashLogger.warn(
                    TAG,
                    "stage=page_sync page=${this@observeRevisions::class.java.simpleName} revision=$lastRevision",
                )
                refresh()
            }
        }
    }
}

private const val TAG = "CommunicationRecovery"
