/*
 * Swaps "#" for "ZZZ" before comparing, so "#" vs "B" compares "ZZZ" to "B". A null sorts first
 * through `compareValues`.
 */
package com.dx.show.ui.fragments.home

// Orders "#" after all letters.
internal class HashLastComparator : Comparator<String> {
    override fun compare(o1: String?, o2: String?): Int {
        val s1 = if (o1 == "#") "ZZZ" else o1
        val s2 = if (o2 == "#") "ZZZ" else o2
        return compareValues(s1, s2)
    }
}
