/*
 * Captures an activity and a message, and when invoked calls the activity's runFallbackAction with
 * the message's callbackId, which is read at call time.
 */
package com.dx.show.ui.activities

import com.dx.show.ui.widgets.LifeServiceJsMessage

private class RunFallbackActionLambda(
    private val `$handler`: LifeServiceWebViewActivity,
    private val `$message`: LifeServiceJsMessage
) : () -> Unit {
    override fun invoke() {
        `$handler`.runFallbackAction(`$message`.callbackId)
    }
}
