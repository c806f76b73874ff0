/*
 * A shared callback object that accepts a completion status and ignores it.
 */
package com.dx.show.app.core.util

private object NoOpStatusCallback : (Boolean) -> Unit {
    override fun invoke(p1: Boolean) {
        onStatus(p1)
    }

    private fun onStatus(complete: Boolean) {}
}
