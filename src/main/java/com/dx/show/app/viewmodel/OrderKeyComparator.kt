/*
 * Comparator that defers to base and, only when base reports a tie, puts the larger orderKey
 * first.
 */
package com.dx.show.app.viewmodel

import com.tencent.imsdk.v2.V2TIMConversation

class OrderKeyComparator(
    private val base: Comparator<V2TIMConversation>
) : Comparator<V2TIMConversation> {
    override fun compare(a: V2TIMConversation, b: V2TIMConversation): Int {
        val r = base.compare(a, b)
        // On a tie with a.orderKey 5 and b.orderKey 9, this is 9.compareTo(5) > 0, so b sorts
        // first.
        return if (r != 0) r else b.orderKey.compareTo(a.orderKey)
    }
}
