/*
 * Exposes the fragment's openMediaPreview as a function value, passing the tapped index and the
 * full item list unchanged.
 */
package com.dx.show.ui.fragments

import app.model.SocialImageItem

class MediaPreviewRef(
    private val fragment: SocialPostPublishFragment
) : (Int, List<SocialImageItem>) -> Unit {
    override fun invoke(index: Int, items: List<SocialImageItem>) {
        fragment.openMediaPreview(index, items)
    }
}
