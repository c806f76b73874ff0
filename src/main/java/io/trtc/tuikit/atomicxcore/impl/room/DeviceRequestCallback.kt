/*
 * Turns the engine's answer to a device invitation into registry cleanup, listener events and a
 * call to the caller's completion handler. Each outcome removes the invitation for the given user
 * and deviceType from store.deviceRequests. Accept, reject and timeout also fire a participant
 * event, but only when the invitation was still registered. Every outcome except onError reports
 * success to the optional completionHandler, rejection and timeout included.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.device.DeviceType

internal class DeviceRequestCallback(
    private val store: RoomController,
    private val deviceType: DeviceType,
    private val completionHandler: CompletionHandler?,
    private val userId: String,
) : TUIRoomDefine.RequestCallback {
    /**
     * The invitation is read before removeInvitation because removal discards the request that the
     * event needs; if it is already gone, no event fires but onSuccess still runs.
     */
    override fun onAccepted(requestID: String, userID: String) {
        val request = store.deviceRequests.getInvitation(userID, deviceType)
        if (request != null) {
            store.deviceRequests.removeInvitation(userID, deviceType)
            store.participantNotifier.notify {
                onDeviceInvitationAccepted(
                    RoomModelMapper.toDeviceRequestInfo(request),
                    RoomModelMapper.toRoomUser(request.toUser),
                )
            }
        }
        completionHandler?.onSuccess()
    }

    /**
     * Cancellation only clears the registry entry and fires no listener event.
     */
    override fun onCancelled(requestID: String, userID: String) {
        store.deviceRequests.removeInvitation(userID, deviceType)
        completionHandler?.onSuccess()
    }

    /**
     * The engine's userID may be null here, so the userId given at construction picks which
     * invitation to remove; the error's value and message go to onFailure.
     */
    override fun onError(requestID: String?, userID: String?, error: TUICommonDefine.Error, message: String) {
        store.deviceRequests.removeInvitation(userId, deviceType)
        completionHandler?.onFailure(error.value, message)
    }

    /**
     * Same lookup-then-remove order as onAccepted; the decline still completes through onSuccess,
     * so callers tell outcomes apart only by the listener event.
     */
    override fun onRejected(requestID: String, userID: String, message: String) {
        val request = store.deviceRequests.getInvitation(userID, deviceType)
        if (request != null) {
            store.deviceRequests.removeInvitation(userID, deviceType)
            store.participantNotifier.notify {
                onDeviceInvitationDeclined(
                    RoomModelMapper.toDeviceRequestInfo(request),
                    RoomModelMapper.toRoomUser(request.toUser),
                )
            }
        }
        completionHandler?.onSuccess()
    }

    /**
     * The timeout event carries only the request info, with no mapped RoomUser.
     */
    override fun onTimeout(requestID: String, userID: String) {
        val request = store.deviceRequests.getInvitation(userID, deviceType)
        if (request != null) {
            store.deviceRequests.removeInvitation(userID, deviceType)
            store.participantNotifier.notify {
                onDeviceInvitationTimeout(RoomModelMapper.toDeviceRequestInfo(request))
            }
        }
        completionHandler?.onSuccess()
    }
}
