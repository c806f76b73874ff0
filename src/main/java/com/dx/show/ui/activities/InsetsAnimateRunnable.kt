/*
 * Slides the first panel up over 180 ms just enough to clear the keyboard, or back to zero when
 * either height is zero.
 */
package com.dx.show.ui.activities

import insets.ImeInsets

class InsetsAnimateRunnable(private val activity: VerifyActivity, private val imeInsets: ImeInsets) : Runnable {
    override fun run() {
        val height = activity.binding.contentLayout.height
        if (height > 0 && imeInsets.height > 0) {
            // Lift the panel so its bottom stays 24dp above the keyboard
            val dimensionPixelSize = (24 * activity.resources.displayMetrics.density).toInt()
            // Example: bottom 900, margin 24, content height 1200 and keyboard 400 give diff = 924
            // - 800 = 124, so the panel moves up 124px; a diff of 0 or less means no shift.
            val diff = activity.binding.firstLayout.bottom + dimensionPixelSize - (height - imeInsets.height)
            activity.binding.firstLayout.animate().translationY((if (diff > 0) -diff else 0).toFloat()).setDuration(
                180L
            ).start()
        } else {
            activity.binding.firstLayout.animate().translationY(0f).setDuration(180L).start()
        }
    }
}
