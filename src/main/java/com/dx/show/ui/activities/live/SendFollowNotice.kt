/*
 * Posts a follow notice comment for the logged-in user into the live room. The text is built by
 * FollowMessageChecker from the user's display nickname and sent as a Comment payload through
 * LiveInteractionClient. The message that comes back is appended to the activity's live messages.
 * Failures other than cancellation are logged and shown as a confirmation toast with a fixed
 * string, and cancellation is rethrown.
 */
package com.dx.show.ui.activities.live

import com.dx.show.app.data.model.ToastType
import com.dx.show.app.data.model.entities.LoginResult
import com.dx.show.app.data.model.entities.displayNickname
import com.dx.show.app.live.FollowMessageChecker
import com.dx.show.app.live.LiveInteractionClient
import com.dx.show.app.live.LiveMessagePayload
import app.logging.CrashLogger
import app.resources.StringIds as StringResources
import app.toast.ToastHelper
import java.util.concurrent.CancellationException

class SendFollowNotice(
    private val activity: LiveRoomActivity,
    private val result: LoginResult,
) {
    suspend operator fun invoke() {
        try {
            val payload = LiveMessagePayload.Comment(FollowMessageChecker.buildFollowMessage(result.displayNickname()))
            val message = LiveInteractionClient.sendComment(payload)
            activity.appendLiveMessage(message)
        } catch (exception: CancellationException) {
            throw exception
        } catch (exception: Exception) {
            CrashLogger.error("LiveFollow", "send follow notice failed", exception)
            ToastHelper.showToast(activity.getString(StringResources.follow_notice_failed), ToastType.Confirmation)
        }
    }
}
