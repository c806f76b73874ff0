/*
 * Redirects a long press on any view to the layout and returns the layout's performLongClick
 * result.
 */
package com.dx.show.app.adapter

import android.view.View
import android.widget.LinearLayout

internal class LayoutLongPressListener(
    private val layout: LinearLayout
) : View.OnLongClickListener {
    override fun onLongClick(view: View): Boolean {
        return layout.performLongClick()
    }
}
