// Stand-in for AtomicXCore's (TUIKit) room API types (outside SDK over the native room engine, not served):
// the room, user and request models and the listeners the vendored room shims call.
package io.trtc.tuikit.atomicxcore.api.room

import io.trtc.tuikit.atomicxcore.api.device.DeviceType

enum class RoomStatus { NONE, SCHEDULED, RUNNING }

enum class RoomParticipantStatus { NONE, IN_ROOM }

enum class CallRejectionReason { REJECTED, IN_OTHER_ROOM }

data class RoomUser(var userID: String = "", var userName: String = "", var avatarURL: String = "")

data class RoomInfo(
    val roomID: String = "",
    val roomName: String = "",
    val roomOwner: RoomUser = RoomUser(),
    val roomStatus: RoomStatus = RoomStatus.NONE,
    val scheduledStartTime: Long = 0,
    val scheduledEndTime: Long = 0,
    val scheduleAttendees: List<RoomUser> = emptyList(),
    val attendees: List<RoomUser> = emptyList(),
)

data class RoomParticipant(
    val userID: String = "",
    val userName: String = "",
    val avatarURL: String = "",
    val nameCard: String = "",
    val status: RoomParticipantStatus = RoomParticipantStatus.NONE,
)

data class RoomCall(val inviter: RoomUser, val invitee: RoomUser, val status: String)

data class DeviceRequestInfo(
    val requestID: String = "",
    val senderUserID: String = "",
    val receiverUserID: String = "",
    val content: String = "",
    val timestamp: Long = 0,
)

interface GetRoomInfoCompletionHandler {
    fun onSuccess(roomInfo: RoomInfo)
    fun onFailure(code: Int, desc: String)
}

abstract class RoomListener {
    open fun onAddedToScheduledRoom(roomInfo: RoomInfo) {}
    open fun onRemovedFromScheduledRoom(roomInfo: RoomInfo, operator: RoomUser) {}
    open fun onScheduledRoomCancelled(roomInfo: RoomInfo, operator: RoomUser) {}
    open fun onRoomWillStart(roomInfo: RoomInfo) {}
    open fun onRoomEnded(roomInfo: RoomInfo) {}
    open fun onCallReceived(roomInfo: RoomInfo, call: RoomCall, inviterId: String) {}
    open fun onCallRejected(roomInfo: RoomInfo, call: RoomCall, reason: CallRejectionReason) {}
    open fun onCallTimeout(roomInfo: RoomInfo, call: RoomCall) {}
    open fun onCallRevokedByAdmin(roomInfo: RoomInfo, call: RoomCall, operator: RoomUser) {}
    open fun onCallHandledByOtherDevice(roomInfo: RoomInfo, isAccepted: Boolean) {}
}

abstract class RoomParticipantListener {
    open fun onAdminSet(user: RoomUser) {}
    open fun onAdminRevoked(user: RoomUser) {}
    open fun onParticipantDeviceClosed(device: DeviceType, operator: RoomUser) {}
    open fun onAllDevicesDisabled(device: DeviceType, disable: Boolean, operator: RoomUser) {}
    open fun onAllMessagesDisabled(disable: Boolean, operator: RoomUser) {}
    open fun onUserMessageDisabled(disable: Boolean, operator: RoomUser) {}
    open fun onDeviceRequestReceived(request: DeviceRequestInfo) {}
    open fun onDeviceRequestProcessed(request: DeviceRequestInfo, processedBy: RoomUser) {}
    open fun onDeviceRequestApproved(request: DeviceRequestInfo, operator: RoomUser) {}
    open fun onDeviceInvitationReceived(invitation: DeviceRequestInfo) {}
    open fun onDeviceInvitationAccepted(invitation: DeviceRequestInfo, operator: RoomUser) {}
    open fun onDeviceInvitationDeclined(invitation: DeviceRequestInfo, operator: RoomUser) {}
    open fun onDeviceInvitationTimeout(invitation: DeviceRequestInfo) {}
}
