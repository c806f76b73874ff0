/*
 * Runs on the image view's thread after a URL lookup and loads the image with Glide, but only
 * while the view's tag still matches this request.
 */
package com.dx.show.app.adapter

import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import app.resources.DrawableIds

internal class ImageLoadRunnable(
    private val url: String?,
    private val imageView: ImageView,
    private val view: View,
    private val tag: Any?
) : Runnable {
    override fun run() {
        // The view may have been rebound to another item while the URL was loading
        val isAttached = tag != null && ConversationMessageAdapter.MessageViewHolder.isCoverRequestCurrent(view, tag)
        if (isAttached) {
            // A null URL leaves the image view as it was; the placeholder shows both during
            // loading and after a failed load.
            url?.let { resolvedUrl ->
                Glide.with(imageView)
                    .load(resolvedUrl)
                    .placeholder(DrawableIds.imagePlaceholder)
                    .error(DrawableIds.imagePlaceholder)
                    .into(imageView)
            }
        }
    }
}
