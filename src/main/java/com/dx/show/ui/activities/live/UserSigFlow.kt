/*
 * Turns a flow of nullable login results into a flow of strings by wrapping each downstream
 * collector in a mapping collector when collect is called.
 */
package com.dx.show.ui.activities.live

import com.dx.show.app.data.model.entities.LoginResult
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class UserSigFlow(
    private val source: Flow<LoginResult?>
) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        source.collect(UserSigMapCollector(collector))
    }
}
