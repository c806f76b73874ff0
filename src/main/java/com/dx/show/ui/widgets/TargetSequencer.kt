/*
 * Gates readiness for a group of image targets: after start(), dispatchWhenReady marks every
 * target ready once all hold a resource, and does so only once. loadSequentially awaits each
 * target's resource in list order, then pauses 300 ms.
 */
package com.dx.show.ui.widgets

import kotlinx.coroutines.delay

/**
 * Marks all targets ready once every one of them has its resource.
 */
class TargetSequencer(private val targets: List<ImageTarget>) {

    private var started = false
    private var finished = false

    suspend fun loadSequentially() {
        targets.forEach { it.awaitResource() }
        delay(300)
    }

    fun start() {
        started = true
        dispatchWhenReady()
    }

    fun dispatchWhenReady() {
        if (finished || !started) {
            return
        }
        // Returns without effect while any resource is missing, so it must be called again later.
        if (targets.any { !it.hasResource }) {
            return
        }
        finished = true
        targets.forEach { it.markReady() }
    }
}
