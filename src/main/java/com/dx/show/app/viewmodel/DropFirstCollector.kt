/*
 * Passes only true values from a Boolean stream to the wrapped collector; false values are dropped
 * silently.
 */
package com.dx.show.app.viewmodel

import kotlinx.coroutines.flow.FlowCollector

/**
 * Forwards only `true` values to [downstream].
 */
class DropFirstCollector(
    private val downstream: FlowCollector<Boolean>,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        if (value) {
            downstream.emit(value)
        }
    }
}
