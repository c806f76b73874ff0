/*
 * Adapts LifeServiceWebViewActivity.dispatchBridgeCallback into a two-string function value,
 * passing both arguments straight through.
 */
package com.dx.show.ui.activities

private class DispatchBridgeCallbackReference(
    private val receiver: LifeServiceWebViewActivity
) : (String, String) -> Unit {
    override fun invoke(p1: String, p2: String) {
        receiver.dispatchBridgeCallback(p1, p2)
    }
}
