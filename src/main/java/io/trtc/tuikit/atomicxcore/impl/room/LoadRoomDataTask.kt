/*
 * Loads room data into a RoomController for one caller and reports the outcome through an optional
 * list completion handler. run fetches room info on every call, fetches users and settings only
 * until isDataLoaded is set, then publishes the room state. Any Throwable in those steps is turned
 * into a code and message, logged and passed to onFailure. isFetching is raised for the whole run
 * and cleared on both the success and the failure path.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import io.trtc.tuikit.atomicxcore.api.ListResultCompletionHandler
import io.trtc.tuikit.atomicxcore.api.room.RoomParticipant

internal class LoadRoomDataTask(
    private val store: RoomController,
    private val roomId: String,
    private val userId: String,
    private val completionHandler: ListResultCompletionHandler<RoomParticipant>?
) {
    suspend fun run() {
        store.isFetching = true
        try {
            // If this throws, the user and settings fetches are skipped and isDataLoaded stays
            // false, so a later run retries them.
            store.apiFetchRoomInfo(roomId)
            // Users and settings are only fetched until the first successful load.
            if (!store.isDataLoaded) {
                store.apiFetchRoomUsers(userId)
                store.apiFetchRoomSettings(userId)
                // Set only after both fetches succeed.
                store.isDataLoaded = true
            }
            store.publishRoomState()
        } catch (e: Throwable) {
            // handleError runs before isFetching is cleared, and the early return keeps onSuccess
            // from also running.
            handleError(e)
            store.isFetching = false
            return
        }

        // The success result is read from the store's flows after publishRoomState, giving the
        // current participants and cursor.
        completionHandler?.onSuccess(store.participants.value, store.cursor.value)
        store.isFetching = false
    }

    private fun handleError(error: Throwable) {
        val code: Int
        val message: String
        // A RoomException keeps its own code and message; any other error is reported as FAILED
        // with its message or "unknown error".
        if (error is RoomException) {
            code = error.code
            message = error.message
        } else {
            code = TUICommonDefine.Error.FAILED.value
            message = error.message ?: "unknown error"
        }
        store.logger.log(2, "handleError failed: $code, $message")
        completionHandler?.onFailure(code, message)
    }
}
