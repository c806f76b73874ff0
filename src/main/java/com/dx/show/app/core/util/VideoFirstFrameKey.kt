/*
 * Keys a video's first frame: equality and hash use the raw URL, while toString shows only the
 * SHA-256 hex of its bytes.
 */
package com.dx.show.app.core.util

import java.security.MessageDigest

class VideoFirstFrameKey(val videoUrl: String) {
    /**
     * Hashed once at construction; 32 digest bytes give 64 hex characters.
     */
    private val digestHex = MessageDigest.getInstance("SHA-256")
        .digest(videoUrl.toByteArray())
        .joinToString(separator = "", transform = HexByteFormatter)

    override fun equals(other: Any?): Boolean {
        return this === other || (other is VideoFirstFrameKey && videoUrl == other.videoUrl)
    }

    override fun hashCode(): Int = videoUrl.hashCode()

    override fun toString(): String = "VideoFirstFrame($digestHex)"

    private object HexByteFormatter : (Byte) -> CharSequence {
        /**
         * %02x gives two lowercase hex digits, and a negative byte such as -1 prints as "ff".
         */
        override fun invoke(byteValue: Byte): CharSequence = String.format("%02x", byteValue)
    }
}
