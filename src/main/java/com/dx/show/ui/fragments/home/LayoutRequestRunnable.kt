/*
 * A Runnable that, when run, asks both the MotionLayout and the holder's content view to lay
 * themselves out again.
 */
package com.dx.show.ui.fragments.home

import androidx.constraintlayout.motion.widget.MotionLayout

internal class LayoutRequestRunnable(
    private val layout: MotionLayout,
    private val holder: LifeFlightRefundFragment.LayoutHolder
) : Runnable {

    override fun run() {
        layout.requestLayout()
        holder.binding.contentView.requestLayout()
    }
}
