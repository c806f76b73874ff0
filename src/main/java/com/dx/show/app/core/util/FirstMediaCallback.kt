/*
 * Forwards only the first picked media to the controller's single-item callback, and does nothing
 * for an empty list.
 */
package com.dx.show.app.core.util

import app.model.PickedMedia

private class FirstMediaCallback(private val controller: ChatBackgroundController) : (List<PickedMedia>) -> Unit {
    override fun invoke(media: List<PickedMedia>) {
        val m = media.firstOrNull()
        if (m != null) {
            ChatBackgroundController.getFirstMediaCallback(controller).invoke(m)
        }
    }
}
