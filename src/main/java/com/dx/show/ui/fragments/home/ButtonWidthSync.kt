/*
 * Anchors the tab indicator to the start or end tab, which `isStart` picks. It sets the
 * indicator's width from that tab, then rewrites its constraints inside `layoutTabs`. Each run
 * reads the fragment's binding, so the views must exist when it runs.
 */
package com.dx.show.ui.fragments.home

import androidx.constraintlayout.widget.ConstraintSet
import app.resources.AppResources

// Sizes the indicator to the selected tab (at least 32dp) and pins it under that tab.
internal class ButtonWidthSync(
    private val isStart: Boolean,
    private val fragment: LifePlaneCityPickerFragment,
) : Runnable {
    override fun run() {
        val anchor = if (isStart) {
            fragment.binding.tabStart
        } else {
            fragment.binding.tabEnd
        }
        // `width` is 0 before the tab is laid out, so the floor still gives the indicator 32dp.
        val width = anchor.width.coerceAtLeast(fragment.dpToPx(32))
        fragment.binding.tabIndicator.layoutParams = fragment.binding.tabIndicator.layoutParams.apply {
            this.width = width
        }
        // Both horizontal edges are cleared first, which drops the constraints left from the other
        // tab. Tying both edges to the anchor centers the indicator when it is wider than the tab.
        ConstraintSet().apply {
            clone(fragment.binding.layoutTabs)
            clear(AppResources.ResourceIds.tabIndicator, ConstraintSet.START)
            clear(AppResources.ResourceIds.tabIndicator, ConstraintSet.END)
            connect(AppResources.ResourceIds.tabIndicator, ConstraintSet.START, anchor.id, ConstraintSet.START)
            connect(AppResources.ResourceIds.tabIndicator, ConstraintSet.END, anchor.id, ConstraintSet.END)
            connect(AppResources.ResourceIds.tabIndicator, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
            applyTo(fragment.binding.layoutTabs)
        }
    }
}
