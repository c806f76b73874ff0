package com.dx.show.ui.activities.live

import com.dx.show.app.live.LiveIncomingMessage

/**
 * Wraps another message comparator, and only when it returns 0 orders the pair by their random
 * field ascending.
 */
class TertiarySortComparator(
    private val comparator: Comparator<LiveIncomingMessage>,
) : Comparator<LiveIncomingMessage> {
    override fun compare(first: LiveIncomingMessage, second: LiveIncomingMessage): Int {
        return comparator.compare(first, second).takeIf { it != 0 } ?: compareValues(first.random, second.random)
    }
}
