/*
 * Runnable form of UserViewModel.updateLayout with the same shared IntRefs, for posting one update
 * onto a view's queue.
 */
package com.dx.show.app.viewmodel

import androidx.constraintlayout.widget.ConstraintLayout
import kotlin.jvm.internal.Ref

class LayoutRunnable(
    private val layout: ConstraintLayout,
    private val firstRef: Ref.IntRef,
    private val secondRef: Ref.IntRef,
    private val viewModel: UserViewModel
) : Runnable {
    override fun run() {
        UserViewModel.updateLayout(layout, firstRef, secondRef, viewModel)
    }
}
