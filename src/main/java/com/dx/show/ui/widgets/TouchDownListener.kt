/*
 * Declares a settable callback for touch-down motion events that implementing views expose.
 */
package com.dx.show.ui.widgets

import android.view.MotionEvent

interface TouchDownListener {
    var onInputTouchDown: ((MotionEvent) -> Unit)?
}
