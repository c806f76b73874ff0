/*
 * Receives the fetched video URL, possibly null, and posts a UrlResultRunnable onto the view so
 * the result is handled on its thread.
 */
package com.dx.show.app.adapter

import android.view.View

internal class VideoUrlCallback(
    private val view: View,
    private val callback: ((String) -> Unit)?,
    private val tag: Any?
) : (String?) -> Unit {
    override fun invoke(p1: String?) {
        view.post(UrlResultRunnable(p1, callback, view, tag))
    }
}
