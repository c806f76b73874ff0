/*
 * Turns system bar insets into the top bar's height and top padding and into the vertical bounds
 * of the scan overlay.
 */
package com.dx.show.ui.activities

import android.view.View
import android.widget.FrameLayout
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import com.dx.show.ui.widgets.QrScanOverlayView

class WindowInsetsPaddingListener(
    private val paddedView: View,
    private val overlayView: QrScanOverlayView,
    private val extraHeight: Int
) : OnApplyWindowInsetsListener {
    override fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val systemBarsInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        val layoutParams = paddedView.layoutParams as FrameLayout.LayoutParams
        // The bar grows by the status bar height plus extraHeight; with a 63 pixel inset and 56
        // extra, the height is 119.
        layoutParams.height = systemBarsInsets.top + extraHeight
        paddedView.layoutParams = layoutParams
        paddedView.setPadding(
            paddedView.paddingLeft,
            systemBarsInsets.top,
            paddedView.paddingRight,
            paddedView.paddingBottom
        )
        // The overlay receives the top and bottom system bar sizes as its vertical bounds.
        overlayView.setVerticalBounds(
            systemBarsInsets.top,
            systemBarsInsets.bottom
        )
        return insets
    }

}
