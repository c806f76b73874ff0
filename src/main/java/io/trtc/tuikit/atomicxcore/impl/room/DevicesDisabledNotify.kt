/*
 * Holds a disabled flag and a ResultState. Invoked with a RoomParticipantListener, it reports an
 * all-devices change for screen sharing, along with the state's operator.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import io.trtc.tuikit.atomicxcore.api.device.DeviceType
import io.trtc.tuikit.atomicxcore.api.room.RoomParticipantListener

class DevicesDisabledNotify(
    private val devicesDisabled: Boolean,
    private val state: ResultState,
) : (RoomParticipantListener) -> Unit {
    override fun invoke(listener: RoomParticipantListener) {
        // The operator is read from the state when invoked, not when constructed.
        listener.onAllDevicesDisabled(DeviceType.SCREEN_SHARE, devicesDisabled, state.operator.value)
    }
}
