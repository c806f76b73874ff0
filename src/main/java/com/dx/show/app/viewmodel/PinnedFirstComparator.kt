/*
 * Orders pinned conversations before unpinned ones; two conversations with the same pin state
 * compare as 0.
 */
package com.dx.show.app.viewmodel

import com.tencent.imsdk.v2.V2TIMConversation

class PinnedFirstComparator :
    Comparator<V2TIMConversation> {
    override fun compare(a: V2TIMConversation, b: V2TIMConversation): Int {
        return b.isPinned.compareTo(a.isPinned)
    }
}
