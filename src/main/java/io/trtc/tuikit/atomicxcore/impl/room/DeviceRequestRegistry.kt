/*
 * Keeps per-user, per-device maps of engine device requests and mirrors applications and
 * invitations into two MutableStateFlow lists that observers read. Each user maps to a
 * UserDeviceRequests holding at most one request per DeviceType, and every change builds a new map
 * and a new UserDeviceRequests rather than mutating the old one. After a change, the flow list is
 * rebuilt for that user only: entries whose senderUserID equals the userId are dropped and the
 * user's remaining requests are mapped and appended. Pending requests are tracked only in
 * pendingByUser and are not published to any flow.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import io.trtc.tuikit.atomicxcore.api.device.DeviceType
import io.trtc.tuikit.atomicxcore.api.room.DeviceRequestInfo
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

internal class DeviceRequestRegistry(
    pendingDeviceApplications: MutableStateFlow<List<DeviceRequestInfo>>,
    pendingDeviceInvitations: MutableStateFlow<List<DeviceRequestInfo>>,
) {
    /**
     * These flows are the caller's own instances, so writes here are seen by whoever holds them.
     */
    private val pendingApplications = pendingDeviceApplications
    private val pendingInvitations = pendingDeviceInvitations

    val requestsByUser = mutableMapOf<DeviceType, TUIRoomDefine.Request>()
    private val applicationsByUser = mutableMapOf<String, UserDeviceRequests>()
    private val invitationsByUser = mutableMapOf<String, UserDeviceRequests>()
    private val pendingByUser = mutableMapOf<String, UserDeviceRequests>()

    /**
     * The request is keyed by fromUser.userId; a second request for the same deviceType replaces
     * the first. Example: user "a" holding a camera request adds a microphone one, giving a map of
     * two, and the flow drops a's old entries and appends both, so a's entries move to the end of
     * the list.
     */
    fun addApplication(deviceType: DeviceType, request: TUIRoomDefine.Request) {
        val userId = request.fromUser.userId
        val userReq = applicationsByUser[userId] ?: UserDeviceRequests(userId, emptyMap())
        val updatedMap = userReq.deviceRequests.toMutableMap()
        updatedMap[deviceType] = request
        applicationsByUser[userId] = UserDeviceRequests(userReq.userId, updatedMap)
        // update applies the change atomically on the flow.
        pendingApplications.update { list ->
            list.filter { it.senderUserID != userId } + updatedMap.values.map { RoomModelMapper.toDeviceRequestInfo(it) }
        }
    }

    fun removeApplication(deviceType: DeviceType, userId: String) {
        // An unknown user is a no-op and leaves the flow untouched.
        val userReq = applicationsByUser[userId] ?: return
        val updatedMap = userReq.deviceRequests.toMutableMap()
        updatedMap.remove(deviceType)
        val updated = UserDeviceRequests(userReq.userId, updatedMap)
        // When the last device is removed the user key is dropped, keeping the map free of empty
        // entries; the flow then keeps no entries for that user.
        if (updatedMap.isEmpty()) {
            applicationsByUser.remove(userId)
        } else {
            applicationsByUser[userId] = updated
        }
        // The same rebuild as addApplication, but written as a plain read-then-assign on value.
        pendingApplications.value = pendingApplications.value.filter { it.senderUserID != userId } +
            updatedMap.values.map { RoomModelMapper.toDeviceRequestInfo(it) }
    }

    /**
     * Follows the same remove-and-drop-empty rule as removeApplication, but changes no flow.
     */
    fun removePending(userId: String, deviceType: DeviceType) {
        val userReq = pendingByUser[userId] ?: return
        val updatedMap = userReq.deviceRequests.toMutableMap()
        updatedMap.remove(deviceType)
        val updated = UserDeviceRequests(userReq.userId, updatedMap)
        if (updatedMap.isEmpty()) {
            pendingByUser.remove(userId)
        } else {
            pendingByUser[userId] = updated
        }
    }

    /**
     * Same rule as removeApplication, applied to invitations and their flow.
     */
    fun removeInvitation(userId: String, deviceType: DeviceType) {
        val userReq = invitationsByUser[userId] ?: return
        val updatedMap = userReq.deviceRequests.toMutableMap()
        updatedMap.remove(deviceType)
        val updated = UserDeviceRequests(userReq.userId, updatedMap)
        if (updatedMap.isEmpty()) {
            invitationsByUser.remove(userId)
        } else {
            invitationsByUser[userId] = updated
        }
        pendingInvitations.value = pendingInvitations.value.filter { it.senderUserID != userId } +
            updatedMap.values.map { RoomModelMapper.toDeviceRequestInfo(it) }
    }

    /**
     * Returns null when either the user or that deviceType has no invitation.
     */
    fun getInvitation(userId: String, deviceType: DeviceType): TUIRoomDefine.Request? {
        return invitationsByUser[userId]?.deviceRequests?.get(deviceType)
    }
}
