/*
 * A shared consumer object that takes a boolean and does nothing with it.
 */
package com.dx.show.app.core.util

private object NoOpBooleanConsumer : (Boolean) -> Unit {
    override fun invoke(p1: Boolean) {
        onBoolean(p1)
    }

    private fun onBoolean(keepOriginal: Boolean) {}
}
