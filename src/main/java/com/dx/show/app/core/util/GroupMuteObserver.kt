/*
 * Turns mute-change notifications for one group into a stream of mute statuses: it loads once at
 * start and again on each matching change, and drops failed loads. It emits each status straight
 * away, then emits again when a timed mute ends. Repeated equal statuses are suppressed.
 */
package com.dx.show.app.core.util

import com.dx.show.app.data.repository.GroupRepository
import com.tencent.imsdk.v2.V2TIMManager
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.transformLatest
import app.logging.CrashLogger as AppLogger

internal class GroupMuteObserver(
    private val loadInfo: suspend (String) -> GroupMuteInfo = { GroupRepository.getGroupPermissions(it).run { GroupMuteInfo(isAllMuted, role, muteUntil) } },
    private val changes: Flow<String> = GroupRepository.muteStateChanges,
    private val nowSeconds: () -> Long = { V2TIMManager.getInstance().serverTime }
) {
    fun observeMuteState(groupId: String): Flow<GroupMuteStatus> = changes
        .filter { it == groupId }
        .onStart { emit(groupId) }
        .mapLatest {
            try {
                loadInfo(groupId)
            } catch (e: CancellationException) {
                // Rethrown so cancellation from a newer change is not logged as a failure.
                throw e
            } catch (e: Exception) {
                AppLogger.error("GroupMuteObserver", "Load current group member mute state failed", e)
                // Null is dropped by filterNotNull, so the previous status stays in effect.
                null
            }
        }
        .filterNotNull()
        .transformLatest { muteInfo ->
            val now = nowSeconds()
            emit(muteInfo.muteStatus(now))
            val muteUntil = muteInfo.muteUntil
            // 4294967295 is treated as a mute without an end time
            if (muteUntil == 4294967295L || muteUntil <= now) return@transformLatest
            // Converts seconds to milliseconds: muteUntil 1060 and now 1000 wait 60000 ms, unless
            // newer info cancels the wait.
            delay((muteUntil - now) * 1000L)
            emit(muteInfo.copy(muteUntil = 0L).muteStatus(nowSeconds()))
        }
        .distinctUntilChanged()
}
