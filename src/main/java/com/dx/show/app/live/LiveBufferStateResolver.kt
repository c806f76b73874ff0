/*
 * Picks which network notice to show while the player buffers, blaming the local connection first
 * and then a recent poor signal from the anchor.
 */
package com.dx.show.app.live

object LiveBufferStateResolver {
    @JvmStatic
    fun resolve(
        buffering: Boolean,
        localDisconnected: Boolean,
        anchorSignal: LiveNetworkSignal?,
        nowMs: Long
    ): NetworkNotice {
        if (!buffering) return NetworkNotice.NONE
        if (localDisconnected) return NetworkNotice.LOCAL_NETWORK_POOR
        if (anchorSignal?.poor == true) {
            val ageMs = nowMs - anchorSignal.sentAtMs
            // The signal must be 0 to 8000 ms old; a future timestamp gives a negative age and is
            // ignored.
            if (ageMs in 0..2000L * 4) return NetworkNotice.ANCHOR_NETWORK_POOR
        }
        return NetworkNotice.NONE
    }
}
