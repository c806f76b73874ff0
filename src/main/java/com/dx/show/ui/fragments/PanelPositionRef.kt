/*
 * Makes SharedElementTransition.onViewUpdated usable as a function value that is called with the
 * updated view.
 */
package com.dx.show.ui.fragments

import android.view.View
import com.dx.show.ui.widgets.SharedElementTransition

internal class PanelPositionRef(private val receiver: SharedElementTransition) : (View) -> Unit {
    fun dispatchPanelPosition(view: View) {
        receiver.onViewUpdated(view)
    }

    override fun invoke(view: View) {
        dispatchPanelPosition(view)
    }
}
