/*
 * Wraps LifeServiceWebViewActivity.handleStatusBarHeightRequest as a function value that takes a
 * LifeServiceJsMessage and passes it straight through.
 */
package com.dx.show.ui.activities

import com.dx.show.ui.widgets.LifeServiceJsMessage

private class HandleStatusBarHeightReference(
    private val receiver: LifeServiceWebViewActivity
) : (LifeServiceJsMessage) -> Unit {
    override fun invoke(p1: LifeServiceJsMessage) {
        receiver.handleStatusBarHeightRequest(p1)
    }
}
