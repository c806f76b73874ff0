/*
 * Posts a content-hidden event for the given moment id on the content event bus.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.data.repository.ContentEventBus

private class DispatchMomentRemovedFunction(
    private val bus: ContentEventBus
) {
    operator fun invoke(id: Long) {
        bus.postContentHidden(id)
    }
}
