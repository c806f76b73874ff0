package io.trtc.tuikit.atomicxcore.api.device

/**
 * Indicates whether a local video or audio device is currently enabled.
 */
enum class DeviceStatus(val value: Int) {
    /** Device is turned off. */
    OFF(0),
    /** Device is turned on. */
    ON(1);

    companion object {
        /**
         * Lookup table built once, keyed by each status's raw value.
         */
        private val valueMap = values().associateBy { it.value }

        /**
         * Converts a raw integer value into DeviceStatus.
         *
         * @param value Raw device status value.
         * @return Matching status, or [OFF] when the value is unknown.
         */
        @JvmStatic
        fun parse(value: Int): DeviceStatus {
            // Unknown raw values, such as 2 or -1, fall back to OFF instead of throwing.
            return valueMap[value] ?: OFF
        }
    }
}
