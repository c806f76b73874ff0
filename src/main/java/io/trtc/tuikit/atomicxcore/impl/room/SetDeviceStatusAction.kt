/*
 * A callable that clears a user's pending device invitation for one device type via
 * `removeInvitation`.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import io.trtc.tuikit.atomicxcore.api.device.DeviceType

internal class SetDeviceStatusAction(
    private val manager: RoomController,
    private val userId: String,
    private val type: DeviceType
) : () -> Unit {
    override fun invoke() {
        manager.deviceRequests.removeInvitation(userId, type)
    }
}
