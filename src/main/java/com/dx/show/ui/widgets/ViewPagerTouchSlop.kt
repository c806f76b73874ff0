/*
 * Raises the drag distance a horizontal ViewPager2 needs before paging starts by multiplying the
 * system touch slop, three times by default, and writing it into the inner RecyclerView.
 */
package com.dx.show.ui.widgets

import android.view.ViewConfiguration
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import kotlin.math.roundToInt

internal fun ViewPager2.scaleTouchSlop(touchSlopScale: Float = 3f) {
  if (orientation != ViewPager2.ORIENTATION_HORIZONTAL) {
    return
  }

  (getChildAt(0) as? RecyclerView)?.apply recyclerView@{
    setScrollingTouchSlop(RecyclerView.TOUCH_SLOP_PAGING)
    val scaledTouchSlop =
      (ViewConfiguration.get(this@scaleTouchSlop.context).scaledTouchSlop * touchSlopScale).roundToInt()
    // RecyclerView has no setter for an arbitrary slop, so the private field is written directly.
    runCatching {
      RecyclerView::class.java.getDeclaredField("mTouchSlop").apply {
        isAccessible = true
        set(this@recyclerView, scaledTouchSlop.coerceAtLeast(1))
      }
    }
  }
}
