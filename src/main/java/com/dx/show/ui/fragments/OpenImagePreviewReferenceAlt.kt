/*
 * Forwards the same way as OpenImagePreviewReference: the index and image list go unchanged to the
 * fragment's openImagePreview.
 */
package com.dx.show.ui.fragments

import app.model.SocialImageItem

class OpenImagePreviewReferenceAlt(
    private val fragment: SocialDetailFragment,
) : (Int, List<SocialImageItem>) -> Unit {
    private fun openImagePreviewFromListAlt(index: Int, images: List<SocialImageItem>) {
        fragment.openImagePreview(index, images)
    }

    override fun invoke(p1: Int, p2: List<SocialImageItem>) {
        openImagePreviewFromListAlt(p1, p2)
    }
}
