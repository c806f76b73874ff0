/*
 * A shared consumer object that takes one picked media item and does nothing with it.
 */
package com.dx.show.app.core.util

import app.model.PickedMedia

private object NoOpMediaItemConsumer : (PickedMedia) -> Unit {
    override fun invoke(p1: PickedMedia) {
        onMediaItem(p1)
    }

    private fun onMediaItem(media: PickedMedia) {}
}
