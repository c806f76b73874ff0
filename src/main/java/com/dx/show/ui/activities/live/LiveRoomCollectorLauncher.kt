/*
 * Starts two separate coroutines in the given scope, one collecting room messages and one watching
 * login state, and both end when that scope is cancelled.
 */
package com.dx.show.ui.activities.live

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class LiveRoomCollectorLauncher(
    private val activity: LiveRoomActivity
) {
    fun launchIn(scope: CoroutineScope) {
        scope.launch {
            LiveRoomEventCollector(activity).run()
        }
        scope.launch {
            LoginStateWatcher(activity).run()
        }
    }
}
