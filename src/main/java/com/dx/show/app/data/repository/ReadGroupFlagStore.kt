/*
 * Exposes per-group boolean flags scoped to the signed-in account by wiring a DismissedGroupStore
 * to the auth session. The current account key comes from AuthSessionManager.loginResult, and
 * account changes come from loginResultFlow mapped through sessionAccountKey. Flags are read from
 * and written to MMKV. isFlagged, clearFlag and observeFlag forward directly to isDismissed,
 * markDismissed and observeDismissed.
 */
package com.dx.show.app.data.repository

import app.logging.MmkvHolder
import com.dx.show.app.data.model.entities.LoginResult
import com.dx.show.app.data.model.entities.sessionAccountKey
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

object ReadGroupFlagStore {
    private object SessionKeyProvider : () -> String? {
        /**
         * Read on every call, so it follows whatever session is current, and it is null when there
         * is no login result.
         */
        override fun invoke(): String? =
            AuthSessionManager.loginResult?.sessionAccountKey()
    }

    private object BoolReader : (String) -> Boolean {
        /**
         * Keys that were never written read as false.
         */
        override fun invoke(key: String): Boolean = MmkvHolder.mmkv.decodeBool(key, false)
    }

    private object FlagWriter : (String) -> Unit {
        override fun invoke(key: String) {
            // Only ever stores true, and nothing in this object writes false.
            MmkvHolder.mmkv.encode(key, true)
        }
    }

    private val sessionAccountKeyFlow: Flow<String?> = object : Flow<String?> {
        // A cold flow, so each collection subscribes to loginResultFlow anew and receives every
        // login result converted to its account key.
        override suspend fun collect(collector: FlowCollector<String?>) {
            AuthSessionManager.loginResultFlow.collect(LoginSessionCollector(collector))
        }
    }
    private val store = DismissedGroupStore(
        currentAccountKey = SessionKeyProvider,
        accountChanges = sessionAccountKeyFlow,
        readDismissed = BoolReader,
        writeDismissed = FlagWriter,
    )

    fun isFlagged(groupId: String): Boolean = store.isDismissed(groupId)

    fun clearFlag(groupId: String) {
        store.markDismissed(groupId)
    }

    fun observeFlag(groupId: String): Flow<Boolean> = store.observeDismissed(groupId)

    private class LoginSessionCollector(
        private val collector: FlowCollector<String?>,
    ) : FlowCollector<LoginResult?> {
        override suspend fun emit(value: LoginResult?) {
            // A null login result is emitted as a null account key.
            collector.emit(value?.sessionAccountKey())
        }
    }
}
