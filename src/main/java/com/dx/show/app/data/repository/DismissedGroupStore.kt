/*
 * Records which groups each account has dismissed, through injected read and write functions,
 * using a key built from both the account key and the group id. Callers can observe a group's
 * dismissed state as a flow, which re-checks whenever the account changes or a new dismissal is
 * written.
 */
package com.dx.show.app.data.repository

import android.util.Base64
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged

/** Tracks dismissed groups per account. */
class DismissedGroupStore(
    private val currentAccountKey: () -> String?,
    private val accountChanges: Flow<String?>,
    private val readDismissed: (String) -> Boolean,
    private val writeDismissed: (String) -> Unit
) {
    private val storageLock = Any()
    /**
     * Bumped only when a key is newly written, so observeDismissed re-evaluates after each real
     * change.
     */
    private val revision = MutableStateFlow(0L)

    fun isDismissed(groupId: String): Boolean {
        val key = dismissedKey(groupId) ?: return false
        return synchronized(storageLock) { readDismissed(key) }
    }

    fun markDismissed(groupId: String) {
        val key = dismissedKey(groupId) ?: return
        synchronized(storageLock) {
            // The check and the write share the lock, so marking the same group twice writes once
            // and bumps the revision once.
            if (!readDismissed(key)) {
                writeDismissed(key)
                revision.value += 1
            }
        }
    }

    fun observeDismissed(groupId: String): Flow<Boolean> {
        // Emits a fresh check for every account or revision emission, and distinctUntilChanged
        // drops repeats.
        return combine(accountChanges, revision) { _, _ ->
            isDismissed(groupId)
        }.distinctUntilChanged()
    }

    /**
     * A blank group id, or a missing or blank account key, gives null. Then isDismissed returns
     * false and markDismissed does nothing.
     */
    private fun dismissedKey(groupId: String): String? {
        if (groupId.isBlank()) return null
        val accountKey = currentAccountKey()?.takeIf { it.isNotBlank() } ?: return null
        return "group_dismissed_${accountKey.encodeBase64()}_${groupId.encodeBase64()}"
    }

    private fun String.encodeBase64(): String {
        return Base64.encodeToString(
            toByteArray(Charsets.UTF_8),
            Base64.URL_SAFE or Base64.NO_WRAP
        )
    }
}
