/*
 * Adapts a SharedElementTransition into a (View) -> Unit callback that passes each view straight
 * to onViewUpdated.
 */
package com.dx.show.ui.fragments.home

import android.view.View
import com.dx.show.ui.widgets.SharedElementTransition

internal class PanelPositionRef(private val target: SharedElementTransition) :
    Function1<View, Unit> {
    fun forwardPanelPositionChanged(view: View) {
        target.onViewUpdated(
            view
        )
    }

    /**
     * Makes this object usable wherever a lambda is expected.
     */
    override fun invoke(view: View) {
        forwardPanelPositionChanged(view)
    }
}
