/*
 * Orders layout streams by ascending zOrder, lowest first, with ties comparing equal.
 */
package com.dx.show.app.live

import com.dx.show.app.live.LiveSeiLayout.Stream as LayoutStream

class StreamComparator : Comparator<LayoutStream> {
    override fun compare(left: LayoutStream, right: LayoutStream): Int {
        return compareValues(left.zOrder, right.zOrder)
    }
}
