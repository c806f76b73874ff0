/*
 * Lists friend application directions with integer codes, and parse turns a code back into a
 * constant.
 */
package io.trtc.tuikit.atomicxcore.api.contact

enum class FriendApplicationType(val value: Int) {

    RECEIVED(value = 1),

    SENT(value = 2),

    BOTH(value = 3);

    companion object {
        /**
         * Lookup keyed by code, built once, so parse(2) finds SENT.
         */
        private val valueMap = entries.associateBy(FriendApplicationType::value)

        // Unknown values fall back to RECEIVED
        @JvmStatic
        fun parse(value: Int): FriendApplicationType {
            return valueMap[value] ?: RECEIVED
        }
    }
}
