/*
 * Ends a live broadcast on the server and moves the activity's page through the outcome. If
 * finishLive fails, a toast is shown and the room page is closed if open. On success the work
 * passes to onStopSucceeded, and any other error force-closes the page. In every case,
 * cancellation included, the finally block clears the stopping flag, re-enables the follow text
 * and sets the page to FINISH.
 */
package com.dx.show.ui.activities.live

import app.logging.CrashLogger
import app.toast.ToastHelper
import com.dx.show.app.data.model.ToastType
import com.dx.show.app.data.model.entities.LiveRoomVO
import com.dx.show.app.data.repository.LiveRepository
import com.dx.show.app.live.BannedNoticeUtils.normalizeNotice
import kotlinx.coroutines.CancellationException

class StopLiveTask(
    private val roomId: String,
    private val room: LiveRoomVO?,
    private val activity: LiveRoomActivity,
) {
    suspend fun run() {
        CrashLogger.info(
            "LiveRoomActivity",
            "Stop live started: roomId=$roomId, hasRoom=${room != null}, hasStartedLive=${activity.hasStartedLive()}"
        )
        try {
            try {
                LiveRepository.finishLive(roomId)
            }
            catch (error: CancellationException) {
                // Cancellation goes on to the outer handler, where it is logged and rethrown
                // rather than shown as a failed stop.
                throw error
            }
            catch (error: Throwable) {
                CrashLogger.error("LiveRoomActivity", "Stop live request failed: roomId=$roomId, stage=finishRoom", error)
                ToastHelper.showToast(normalizeNotice(error.message, "结束直播失败"), ToastType.Confirmation)
                if (activity.isRoomOpen()) {
                    activity.closeRoomPage()
                }
                // This return still runs the outer finally, so the page reaches FINISH after a
                // failed request too.
                return
            }
            CrashLogger.info("LiveRoomActivity", "Stop live request succeeded: roomId=$roomId")
            activity.onStopSucceeded(room, roomId)
        }
        catch (error: CancellationException) {
            CrashLogger.warn("LiveRoomActivity", "Stop live cancelled: roomId=$roomId", error)
            throw error
        }
        catch (error: Throwable) {
            // Reached when code outside the inner try throws, such as onStopSucceeded or the
            // failure handling itself.
            CrashLogger.error("LiveRoomActivity", "Unexpected stop live failure: roomId=$roomId; closing broken page", error)
            activity.forceClose(roomId, "unexpected_stop_failure")
        }
        finally {
            activity.setStopping(false)
            activity.binding.followText.isEnabled = true
            activity.setState(LiveRoomActivity.PageState.FINISH)
        }
    }
}
