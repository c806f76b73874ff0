/*
 * Moves the hint text so its top edge sits a fixed distance below the scan frame each time the
 * frame changes.
 */
package com.dx.show.ui.activities

import android.graphics.RectF
import android.widget.FrameLayout
import android.widget.TextView
import kotlin.math.roundToInt

class ScanFrameMarginListener(
    private val marginTarget: TextView,
    private val topOffset: Float
) : (RectF) -> Unit {
    override fun invoke(scanFrame: RectF) {
        updateTopMargin(scanFrame)
    }

    private fun updateTopMargin(scanFrame: RectF) {
        val layoutParams = marginTarget.layoutParams as FrameLayout.LayoutParams
        // For a frame bottom of 800.4 and an offset of 24, the margin is 824.4, rounded to 824.
        layoutParams.topMargin = (scanFrame.bottom + topOffset).roundToInt()
        marginTarget.layoutParams = layoutParams
    }

}
