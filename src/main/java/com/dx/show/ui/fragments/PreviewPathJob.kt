/*
 * Resolves the preview path for one publish item by handing its local path to the fragment's
 * resolvePreviewPath.
 */
package com.dx.show.ui.fragments

import app.model.PublishMediaItem

class PreviewPathJob(
    private val fragment: SocialPostPublishFragment,
    private val item: PublishMediaItem
) {
    suspend operator fun invoke(): String {
        return fragment.resolvePreviewPath(item.path)
    }
}
