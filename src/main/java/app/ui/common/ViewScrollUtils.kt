/*
 * Walks up the parent chain and returns true if any ancestor is tagged scrolling with true or is a
 * ViewPager2 that is not idle.
 */
package app.ui.common

import android.view.View
import androidx.viewpager2.widget.ViewPager2
import app.resources.ResourceIds

fun View.isInsideScrollingPager(): Boolean {
    var parent = this.parent
    while (parent != null) {
        if (parent is View && parent.getTag(ResourceIds.tag_scrolling) == true) return true
        if (parent is ViewPager2 && parent.scrollState != ViewPager2.SCROLL_STATE_IDLE) return true
        parent = parent.parent
    }
    return false
}
