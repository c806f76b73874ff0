/*
 * Converts a fetched conference description into a RoomInfo and passes it to the optional handler,
 * or forwards the engine's error code and message. No shared state is touched, and a null handler
 * drops the result.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.extension.TUIConferenceListManager

import io.trtc.tuikit.atomicxcore.api.room.GetRoomInfoCompletionHandler

class RoomInfoFetchCallback(
    private val completionHandler: GetRoomInfoCompletionHandler?
) : TUIConferenceListManager.FetchConferenceInfoCallback {

    override fun onError(error: TUICommonDefine.Error, message: String) {
        completionHandler?.onFailure(error.value, message)
    }

    override fun onSuccess(conference: TUIConferenceListManager.ConferenceInfo) {
        val roomInfo = conference.toRoomInfo()
        completionHandler?.onSuccess(roomInfo)
    }
}
