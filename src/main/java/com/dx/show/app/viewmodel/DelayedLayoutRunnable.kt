/*
 * Wraps a positionNumberOverlay call with a fixed layout and flag, so it can be posted to run
 * later.
 */
package com.dx.show.app.viewmodel

import androidx.constraintlayout.widget.ConstraintLayout

class DelayedLayoutRunnable(
    private val viewModel: UserViewModel,
    private val layout: ConstraintLayout,
    private val enabled: Boolean
) : Runnable {
    override fun run() {
        viewModel.positionNumberOverlay(layout, enabled)
    }
}
