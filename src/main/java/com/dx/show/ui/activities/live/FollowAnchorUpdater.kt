/*
 * Sends a follow-state change for the anchor through ContentRepository and mirrors the returned
 * state into the live room activity. On success the activity's follow flag and the room copy are
 * updated before the UI refresh. Other failures are logged and shown as a confirmation toast. The
 * finally block clears the in-progress flag whatever the outcome.
 */
package com.dx.show.ui.activities.live

import com.dx.show.app.data.model.ToastType
import com.dx.show.app.data.repository.ContentRepository
import com.dx.show.app.live.BannedNoticeUtils
import app.logging.CrashLogger
import app.resources.StringIds as StringResources
import app.toast.ToastHelper
import java.util.concurrent.CancellationException

class FollowAnchorUpdater(
    private val activity: LiveRoomActivity,
    private val anchorId: Long,
    private val showGuide: Boolean,
) {
    suspend operator fun invoke() {
        try {
            val follow = ContentRepository.updateFollowStatus(anchorId, showGuide)
            activity.syncFollowState(follow.following)
            val room = activity.currentRoom()
            // When no room is loaded, null is passed on; otherwise only the following field of the
            // copy changes.
            activity.setRoom(room?.copy(following = follow.following))
            activity.refreshRoomUi()
            // The guide appears only when it was requested and the server reports the anchor as
            // followed.
            if (showGuide && follow.following) {
                activity.showFollowGuide()
            }
        } catch (exception: CancellationException) {
            // Rethrown so a cancelled coroutine is not reported as a failed update.
            throw exception
        } catch (exception: Exception) {
            CrashLogger.error("LiveFollow", "change anchor follow state failed", exception)
            ToastHelper.showToast(
                BannedNoticeUtils.normalizeNotice(exception.message, activity.getString(StringResources.follow_update_failed)),
                ToastType.Confirmation,
            )
        } finally {
            // The follow control is usable again once the request has settled, whatever its outcome.
            activity.setFollowInProgress(false)
            activity.binding.nicknameText.isEnabled = !activity.isFollowInProgress()
        }
    }
}
