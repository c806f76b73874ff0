/*
 * Zero-argument callback that casts its receiver to LiveRoomActivity and calls
 * returnFromFloatingWindow on it.
 */
package com.dx.show.ui.activities.live

/**
 * Function reference to LiveRoomActivity.returnFromFloatingWindow.
 */
class ReturnFromFloatingWindowRef(
    private val receiver: Any,
) : () -> Unit {
    override fun invoke() {
        (receiver as LiveRoomActivity).returnFromFloatingWindow()
    }
}
