/*
 * Maps integer codes to room modes.
 */
package com.dx.show.app.data.model.entities

enum class LiveRoomMode(val value: Int) {
    STANDARD(0),
    LINK_MIC(1);

    companion object {
        /**
         * An unknown code such as 7 gives STANDARD instead of throwing.
         */
        fun from(value: Int): LiveRoomMode = entries.firstOrNull { it.value == value } ?: STANDARD
    }
}
