/*
 * Forwards a preview load outcome, made of the item, a flag and an optional string, to the
 * fragment's handlePreviewLoadResult.
 */
package com.dx.show.ui.fragments

import app.model.SocialImageItem

class PreviewLoadRef(
    private val fragment: SocialPostPublishFragment
) : (SocialImageItem, Boolean, String?) -> Unit {
    override fun invoke(p0: SocialImageItem, p1: Boolean, p2: String?) {
        fragment.handlePreviewLoadResult(p0, p1, p2)
    }
}
