/*
 * Orders live messages by ascending timestamp, so equal timestamps compare as 0.
 */
package com.dx.show.ui.activities.live

import com.dx.show.app.live.LiveIncomingMessage

class PrimarySortComparator : Comparator<LiveIncomingMessage> {
    override fun compare(first: LiveIncomingMessage, second: LiveIncomingMessage): Int {
        return compareValues(first.timestamp, second.timestamp)
    }
}
