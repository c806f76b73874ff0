/*
 * Wraps handleRefreshTokenRequest as a no-argument function value that returns the activity's
 * string result.
 */
package com.dx.show.ui.activities

private class HandleRefreshTokenReference(
    private val receiver: LifeServiceWebViewActivity
) : () -> String {
    override fun invoke(): String {
        return receiver.handleRefreshTokenRequest()
    }
}
