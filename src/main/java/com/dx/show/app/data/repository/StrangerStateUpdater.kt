/*
 * Serves as a send's onResult, forwarding the accepted or rejected outcome to notifyOutgoing with
 * the captured account, target and stranger state.
 */
package com.dx.show.app.data.repository

import com.dx.show.app.core.util.StageAttemptKey

internal class StrangerStateUpdater(
    private val accountId: String,
    private val targetId: String,
    private val strangerState: StageAttemptKey?
) : (Boolean) -> Unit {
    override fun invoke(accepted: Boolean) {
        MessageRepository.notifyOutgoing(accountId, targetId, strangerState, accepted)
    }
}
