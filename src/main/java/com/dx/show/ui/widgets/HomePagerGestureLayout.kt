package com.dx.show.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout
import androidx.viewpager2.widget.ViewPager2

/**
 * Root of the pages shown in the home tabs (chat, mine, short dramas...): a frame around the
 * page's header and its horizontally paging content.
 */
class HomePagerGestureLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    private var pager: ViewPager2? = null
    private var downX = 0f

    /** The page's own horizontal pager: while it can still page, an enclosing pager leaves the swipe to it. */
    fun attachViewPager(pager: ViewPager2) {
        this.pager = pager
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (ev.actionMasked == MotionEvent.ACTION_DOWN) {
            downX = ev.x
            val inner = pager
            parent?.requestDisallowInterceptTouchEvent(inner != null && (inner.canScrollHorizontally(1) || inner.canScrollHorizontally(-1)))
        } else if (ev.actionMasked == MotionEvent.ACTION_MOVE) {
            val inner = pager
            val dx = ev.x - downX
            if (inner != null && dx != 0f) {
                parent?.requestDisallowInterceptTouchEvent(inner.canScrollHorizontally(if (dx > 0) -1 else 1))
            }
        }
        return super.onInterceptTouchEvent(ev)
    }
}
