/*
 * Bound function reference to MainFragment.onPagerChanged that takes the page index and the
 * glass-visibility flag. invoke passes both arguments straight to the receiver fragment.
 */
package com.dx.show.ui.fragments

import kotlin.jvm.internal.FunctionReferenceImpl

class MainFragmentPagerChangedRef(receiver: MainFragment) :
    FunctionReferenceImpl(
        2,
        receiver,
        MainFragment::class.java,
        "onPagerChanged",
        "onPagerChanged(IZ)V",
        0
    ),
    Function2<Int, Boolean, Any?> {
    fun onPagerChanged(index: Int, glassVisible: Boolean) {
        (receiver as MainFragment).onPagerChanged(index, glassVisible)
    }

    override fun invoke(p1: Int, p2: Boolean) = onPagerChanged(p1, p2)
}
