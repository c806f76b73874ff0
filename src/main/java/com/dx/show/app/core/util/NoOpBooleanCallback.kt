/*
 * A shared callback object that accepts a boolean and ignores it.
 */
package com.dx.show.app.core.util

private object NoOpBooleanCallback : (Boolean) -> Unit {
    override fun invoke(p1: Boolean) {
        onBoolean(p1)
    }

    private fun onBoolean(keepOriginal: Boolean) {}
}
