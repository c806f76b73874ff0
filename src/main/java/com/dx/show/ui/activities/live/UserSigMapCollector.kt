/*
 * Maps each login result to its user signature, and emits an empty string when the result is null
 * or has no signature.
 */
package com.dx.show.ui.activities.live

import com.dx.show.app.data.model.entities.LoginResult
import kotlinx.coroutines.flow.FlowCollector

internal class UserSigMapCollector(
    private val collector: FlowCollector<String>
) : FlowCollector<LoginResult?> {
    override suspend fun emit(value: LoginResult?) {
        collector.emit(value?.userSig.orEmpty())
    }
}
