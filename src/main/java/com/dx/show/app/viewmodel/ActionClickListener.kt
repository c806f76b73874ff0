/*
 * Adapts a no-argument lambda into a click listener that ignores the clicked view.
 */
package com.dx.show.app.viewmodel

import android.view.View

internal class ActionClickListener(private val action: () -> Unit) : View.OnClickListener {
    override fun onClick(v: View) {
        action()
    }
}
