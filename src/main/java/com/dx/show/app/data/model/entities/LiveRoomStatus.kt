/*
 * Maps integer codes to room statuses, and each status answers anchor, playback and end-state
 * checks.
 */
package com.dx.show.app.data.model.entities

enum class LiveRoomStatus(val value: Int) {
    CREATED(0),
    PREPARING(1),
    LIVING(2),
    INTERRUPTED(3),
    FINISHED(4),
    BANNED(5);

    /**
     * True for every status except FINISHED and BANNED, so it is always the inverse of isTerminal.
     */
    val canAnchorPrepare: Boolean
        get() = this == CREATED || this == PREPARING || this == LIVING || this == INTERRUPTED

    val canAudiencePlay: Boolean
        get() = this == LIVING || this == INTERRUPTED

    val isTerminal: Boolean
        get() = this == FINISHED || this == BANNED

    companion object {
        /**
         * An unknown code gives PREPARING, not CREATED.
         */
        fun from(value: Int): LiveRoomStatus = entries.firstOrNull { it.value == value } ?: PREPARING
    }
}
