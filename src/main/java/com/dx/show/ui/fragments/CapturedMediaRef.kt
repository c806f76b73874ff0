/*
 * Wraps the fragment's handleCapturedMedia as a function value and forwards each picked media
 * unchanged.
 */
package com.dx.show.ui.fragments

import app.model.PickedMedia

class CapturedMediaRef(
    private val fragment: SocialPostPublishFragment
) : (PickedMedia) -> Unit {
    override fun invoke(p0: PickedMedia) {
        fragment.handleCapturedMedia(p0)
    }
}
