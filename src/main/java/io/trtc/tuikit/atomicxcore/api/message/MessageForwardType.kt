/*
 * Lists the forwarding modes, each with a fixed integer code of 0 or 1.
 */
package io.trtc.tuikit.atomicxcore.api.message

enum class MessageForwardType(val value: Int) {
    SEPARATE(0),
    MERGED(1)
}
