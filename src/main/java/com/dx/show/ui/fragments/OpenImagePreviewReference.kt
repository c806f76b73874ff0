/*
 * Adapts an (index, image list) callback to the fragment's openImagePreview, passing the position
 * and the list through unchanged and in the same order.
 */
package com.dx.show.ui.fragments

import app.model.SocialImageItem

class OpenImagePreviewReference(
    private val fragment: SocialDetailFragment,
) : (Int, List<SocialImageItem>) -> Unit {
    private fun openImagePreviewFromList(index: Int, images: List<SocialImageItem>) {
        fragment.openImagePreview(index, images)
    }

    override fun invoke(p1: Int, p2: List<SocialImageItem>) {
        openImagePreviewFromList(p1, p2)
    }
}
