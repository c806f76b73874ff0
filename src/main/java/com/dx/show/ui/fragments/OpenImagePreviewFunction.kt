/*
 * Wraps SocialDetailFragment.openImagePreview as a plain (position, images) function value,
 * passing both arguments through unchanged.
 */
package com.dx.show.ui.fragments

import app.model.SocialImageItem

class OpenImagePreviewFunction(private val fragment: SocialDetailFragment) :
    (Int, List<SocialImageItem>) -> Unit {
    override fun invoke(position: Int, images: List<SocialImageItem>) {
        fragment.openImagePreview(position, images)
    }
}
