/*
 * Pairs a feed item's view with the rectangle that animateIn converts to container coordinates.
 */
package app.homefeed

import android.graphics.Rect
import android.view.View

data class HomeFeedItemTransitionTarget(
    val windowRect: Rect,
    val itemView: View
)
