/*
 * A callable that drops the pending request for one device type from `requestsByUser` when
 * invoked.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import io.trtc.tuikit.atomicxcore.api.device.DeviceType

internal class RemoveDeviceStatusAction(
    private val manager: RoomController,
    private val type: DeviceType
) : () -> Unit {
    override fun invoke() {
        manager.deviceRequests.requestsByUser.remove(type)
    }
}
