/*
 * On click, passes the fixed text to the callback when one is set.
 */
package com.dx.show.app.adapter

import android.view.View

internal class StringClickListener(
    private val callback: ((String) -> Unit)?,
    private val text: String
) : View.OnClickListener {
    override fun onClick(view: View) {
        callback?.invoke(text)
    }
}
