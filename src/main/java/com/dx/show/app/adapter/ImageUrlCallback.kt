/*
 * Takes a looked-up image URL, possibly null, and posts an ImageLoadRunnable onto the image view's
 * message queue.
 */
package com.dx.show.app.adapter

import android.view.View
import android.widget.ImageView

internal class ImageUrlCallback(
    private val imageView: ImageView,
    private val view: View,
    private val tag: Any?
) : (String?) -> Unit {
    override fun invoke(p1: String?) {
        imageView.post(ImageLoadRunnable(p1, imageView, view, tag))
    }
}
