/*
 * Sends read requests for burn messages through a remote call and tracks them per account in a
 * pending store, so reads that are not confirmed can be sent again later. A Mutex runs
 * requestPreview and retryPendingReads one at a time. Both read the account key when called, and
 * they record or clear pending message ids in store under that key.
 */
package com.dx.show.app.data.repository

import com.dx.show.app.data.model.entities.BurnMessageReadRequest
import com.dx.show.app.data.model.entities.BurnMessageReadResponse
import app.error.AppException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import app.logging.CrashLogger
import com.dx.show.R
import app.init.ApplicationHolder

class BurnMessageReadRepository(
    private val currentAccountKey: () -> String?,
    private val store: BurnPendingReadStore,
    private val readRemote: suspend (BurnMessageReadRequest) -> BurnMessageReadResponse
) {
    /**
     * Held around every store change and remote call in both suspend methods, so a preview and a
     * retry never run their remote calls at the same time.
     */
    private val mutex = Mutex()

    fun isPending(messageId: String): Boolean {
        // With no account key, no message counts as pending.
        val accountKey = currentAccountKey() ?: return false
        return store.getReadIds(accountKey).contains(messageId)
    }

    suspend fun requestPreview(
        request: BurnMessageReadRequest,
        isSelf: Boolean
    ): BurnMessageReadResponse {
        return mutex.withLock {
            // Messages the user sent skip the pending bookkeeping and the account check, and the
            // remote response is returned unchanged.
            if (isSelf) return@withLock readRemote(request)
            // A blank key counts as no account. A message that is already pending is refused, not
            // sent a second time.
            val accountKey = currentAccountKey()?.takeIf { it.isNotBlank() }
            // The request is stored as pending before the remote call so it can be retried later.
            if (accountKey == null || request.messageId in store.getReadIds(accountKey) || !store.savePendingRequest(accountKey, request)) {
                CrashLogger.warn("BurnMessage", "Preview blocked before request: pending or unavailable storage/account")
                throw AppException("-1", ApplicationHolder.getApplication().getString(R.string.burn_message_preview_unavailable))
            }
            // If this throws, the id stays stored, so retryPendingReads can send it again.
            val response = readRemote(request)
            store.consumeRead(accountKey, request.messageId)
            // The read is already consumed at this point, but the response is not returned if the
            // account changed during the call.
            if (currentAccountKey() != accountKey) {
                CrashLogger.warn("BurnMessage", "Account changed during preview request")
                throw AppException("-1", ApplicationHolder.getApplication().getString(R.string.burn_message_preview_unavailable))
            }
            response
        }
    }

    suspend fun retryPendingReads() {
        mutex.withLock {
            val accountKey = currentAccountKey() ?: return@withLock
            // Checked for each id, so if the account changes partway through the loop, the
            // remaining ids wait for a later call.
            store.getReadIds(accountKey).forEach { messageId ->
                if (currentAccountKey() != accountKey) return@withLock
                // Ids with no stored request are skipped and stay in the list.
                val request = store.getPendingRequest(accountKey, messageId) ?: return@forEach
                // Cancellation is rethrown so the coroutine stops. Other failures are logged, and
                // the id stays pending.
                try {
                    readRemote(request)
                    store.consumeRead(accountKey, messageId)
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    CrashLogger.error("BurnMessage", "Retry pending read failed", e)
                }
            }
        }
    }
}
