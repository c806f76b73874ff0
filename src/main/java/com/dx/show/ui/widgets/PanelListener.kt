/*
 * Single-method callback; a lambda can implement it, and panel may be null.
 */
package com.dx.show.ui.widgets

import android.view.View

fun interface PanelListener {
    fun onPanelChanged(panel: View?)
}
