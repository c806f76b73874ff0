package com.dx.show.app.core.util

/**
 * The app's distribution channel; [value] is the key of its entry in the server's per-channel
 * configs.
 */
enum class MessageChannel(val value: Int) {
    YINGYONGBAO(1);

    fun id(): Int = value

    companion object {
        /** The channel this build is distributed through. */
        fun defaultChannel(): MessageChannel? = YINGYONGBAO

        fun current(): MessageChannel? = defaultChannel()
    }
}
