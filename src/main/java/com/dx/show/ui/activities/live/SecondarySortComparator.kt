package com.dx.show.ui.activities.live

import com.dx.show.app.live.LiveIncomingMessage

/**
 * Wraps another message comparator and breaks its ties by ascending sequence, so a zero from the
 * wrapped order stands only when sequences are also equal.
 */
class SecondarySortComparator(
    private val comparator: Comparator<LiveIncomingMessage>,
) : Comparator<LiveIncomingMessage> {
    override fun compare(first: LiveIncomingMessage, second: LiveIncomingMessage): Int {
        return comparator.compare(first, second).takeIf { it != 0 } ?: compareValues(first.sequence, second.sequence)
    }
}
