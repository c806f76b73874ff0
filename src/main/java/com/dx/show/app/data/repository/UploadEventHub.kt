/*
 * Broadcasts home-refresh events when upload visibility changes, and recognizes ids that carry the
 * local publish prefix. Callers post through the two visibility methods, and collectors read the
 * shared events flow.
 */
package com.dx.show.app.data.repository

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

object UploadEventHub {

    private const val VISIBILITY_PRIVATE = 3
    private const val LOCAL_ID_PREFIX = "local_publish_"

    /**
     * With no replay, an event posted while nothing collects is dropped. tryEmit returns false
     * instead of suspending once 16 events wait for slow collectors.
     */
    private val _events = MutableSharedFlow<HomeRefreshEvent>(
        extraBufferCapacity = 16,
    )

    val events: SharedFlow<HomeRefreshEvent> = _events.asSharedFlow()

    /**
     * Any visibility except 3 shows in main; for example, 0 gives shouldRefreshHome = true.
     */
    fun postVisibilityChanged(visibility: Int) {
        _events.tryEmit(HomeRefreshEvent.ShortVideoRefreshEvent(shouldRefreshHome = visibility != VISIBILITY_PRIVATE))
    }

    fun postVisibilityUpdated(visibility: Int) {
        // Uses the same rule as postVisibilityChanged: 3 gives false and any other value gives
        // true.
        _events.tryEmit(HomeRefreshEvent.SocialNoteRefreshEvent(shouldRefreshHome = visibility != VISIBILITY_PRIVATE))
    }

    fun isLocalPublishId(id: String): Boolean {
        return id.startsWith(LOCAL_ID_PREFIX)
    }
}
