/*
 * Restores the live room in one suspend pass. For a profile entry it first refreshes the signed-in
 * profile and closes the activity unless the same user id comes back, then rebinds the room. It
 * then fetches and applies the room info. Any failure other than cancellation is logged, shown as
 * a toast and finishes the activity, and the entry stage becomes ROOM on every exit path.
 */
package com.dx.show.ui.activities.live

import com.dx.show.app.data.model.ToastType
import com.dx.show.app.data.repository.AuthSessionManager
import com.dx.show.app.data.repository.LiveRepository
import com.dx.show.app.live.BannedNoticeUtils
import kotlinx.coroutines.CancellationException
import app.logging.CrashLogger
import app.toast.ToastHelper

/**
 * Loads the live room, first refreshing the user profile when entered as a profile entry.
 */
internal class LiveRoomRestoreCoroutine(
    private val isProfileEntry: Boolean,
    private val activity: LiveRoomActivity
) {
    suspend fun restore() {
        var entryType = if (isProfileEntry) "profile" else "room"
        try {
            if (isProfileEntry) {
                // Refresh the profile and only continue if the same user is still signed in.
                val previousUserId = AuthSessionManager.getLoginResult()?.userId
                val result = AuthSessionManager.refreshCurrentUserProfile()
                // A null previous id, or a refreshed id that differs (for example 42, then 57 or
                // null), ends the activity without loading the room.
                if (previousUserId == null || result?.userId != previousUserId) {
                    activity.finish()
                    return
                }
                activity.rebindRoom(activity.currentEntry())
                // Failures while loading the room are reported as room load failures.
                entryType = "room"
            }
            val roomInfo = LiveRepository.fetchRoomInfo(activity.roomId())
            activity.applyRoomInfo(roomInfo)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            CrashLogger.error(
                "LiveRoomActivity",
                if (entryType == "profile") {
                    "Anchor live recovery skipped: profile refresh failed, entry=restored_room"
                } else {
                    "Load live room failed"
                },
                e
            )
            // The exception message is normalized, with the fixed text as a fallback.
            ToastHelper.showToast(
                BannedNoticeUtils.normalizeNotice(
                    e.message,
                    "加载直播间失败"
                ),
                type = ToastType.Confirmation
            )
            activity.finish()
        } finally {
            activity.setEntryStage(LiveRoomActivity.Stage.ROOM)
        }
    }
}
