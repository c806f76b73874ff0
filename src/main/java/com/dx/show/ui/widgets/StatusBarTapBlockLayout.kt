/*
 * A FrameLayout exposing a kept dispatchStatusBarTap method that always returns true.
 */
package com.dx.show.ui.widgets

import android.content.Context
import android.widget.FrameLayout
import androidx.annotation.Keep

class StatusBarTapBlockLayout(context: Context) : FrameLayout(context) {

    @Keep
    fun dispatchStatusBarTap(): Boolean = true
}
