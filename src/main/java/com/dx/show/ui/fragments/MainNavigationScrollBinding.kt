/*
 * Tracks scrolling of one RecyclerView or NestedScrollView and feeds distances, in dp, into a
 * GlassPanelState held by a fragment-scoped ViewModel, then asks the enclosing MainFragment to
 * refresh. Listeners are attached in init, and the binding observes the fragment's view lifecycle.
 * It joins MainFragment on resume and leaves on pause, and it detaches every listener on destroy.
 * applyBottomInset is the public entry for bottom insets, and pause resets the inset to 0.
 */
package com.dx.show.ui.fragments

import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.dx.show.ui.widgets.EmbeddedRefreshLoadLayout
import app.ui.common.isInsideScrollingPager

class MainNavigationScrollBinding(
    private val fragment: Fragment,
    private val scrollView: View,
    private val anyDirection: Boolean,
    private val nestedScrollListener: NestedScrollView.OnScrollChangeListener?,
    private val refreshLoadLayout: EmbeddedRefreshLoadLayout?,
    /** Told the list's scroll offset in px on each scroll, before any filtering. */
    private val scrollListener: ((Int) -> Unit)?,
    private val onScrollEnd: (() -> Unit)?,
    private val onBottomOverlap: ((Int) -> Unit)?,
) : DefaultLifecycleObserver {
    /**
     * Scoped to the fragment, not its view, so glass state outlives view recreation.
     */
    private val glassState = ViewModelProvider(fragment)[MainNavigationScrollViewModel::class.java].glassState
    private val density = scrollView.resources.displayMetrics.density
    /**
     * Captured once, so each inset is added to the original padding instead of piling onto earlier
     * insets.
     */
    private val basePaddingBottom = scrollView.paddingBottom
    /**
     * Starts at 0, matching the unpadded base, so an early applyBottomInset(0) is a no-op.
     */
    private var appliedOffset = 0
    private var touching = false
    /**
     * True while a scroll counts as user-driven; it is passed to dispatchScroll as fromUser.
     */
    private var scrolling = false

    // Ends the user scroll once the finger is lifted and no further scroll events arrive
    private val idleCheck = Runnable {
        // A new touch that lands before the delayed check runs keeps the scroll user-driven.
        if (!touching) {
            scrolling = false
        }
    }

    private val recyclerListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            // Settling is ignored, so a fling after a drag still counts as user scrolling until
            // the list goes idle.
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                scrolling = true
            }
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                scrolling = false
            }
        }

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            // The raw offset is reported before dispatchScroll applies any filtering.
            scrollListener?.invoke(recyclerView.computeVerticalScrollOffset())
            dispatchScroll(dy, recyclerView.computeVerticalScrollOffset(), scrolling)
        }
    }

    private val scrollChangeListener = NestedScrollView.OnScrollChangeListener { view, scrollX, scrollY, oldScrollX, oldScrollY ->
        nestedScrollListener?.onScrollChange(view, scrollX, scrollY, oldScrollX, oldScrollY)
        scrollListener?.invoke(scrollY)
        // dy is the change in scrollY; for example, 300 to 340 gives 40 px downward.
        dispatchScroll(scrollY - oldScrollY, scrollY, scrolling)
        // Each scroll event of a fling after the finger lifts pushes the check back, so scrolling
        // ends 100 ms after the last event.
        if (scrolling && !touching) {
            postIdleCheck()
        }
    }

    private val touchListener = View.OnTouchListener { _, event ->
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN,
            MotionEvent.ACTION_MOVE -> {
                touching = true
                scrolling = true
                scrollView.removeCallbacks(idleCheck)
            }

            MotionEvent.ACTION_UP -> {
                touching = false
                postIdleCheck()
            }

            MotionEvent.ACTION_CANCEL -> {
                touching = false
                scrolling = false
            }
        }
        // Returning false leaves the touch for the NestedScrollView itself to handle.
        false
    }

    init {
        (scrollView as? ViewGroup)?.clipToPadding = false
        if (scrollView is RecyclerView && refreshLoadLayout != null) {
            refreshLoadLayout.setLoadMoreOnScrollEnd(scrollView)
        }
        when (scrollView) {
            is RecyclerView -> scrollView.addOnScrollListener(recyclerListener)
            is NestedScrollView -> {
                scrollView.setOnScrollChangeListener(scrollChangeListener)
                scrollView.setOnTouchListener(touchListener)
            }
        }
        // viewLifecycleOwner is only available while the fragment has a view, so the binding must
        // be built after the view exists.
        fragment.viewLifecycleOwner.lifecycle.addObserver(this)
    }

    val isGlassVisible: Boolean
        get() = glassState.glassVisible

    override fun onCreate(owner: LifecycleOwner) = Unit

    override fun onStart(owner: LifecycleOwner) = Unit

    override fun onResume(owner: LifecycleOwner) {
        touching = false
        scrolling = false
        scrollView.removeCallbacks(idleCheck)
        // Flags are reset because a pause can interrupt a touch or fling without delivering its
        // end events.
        findMainFragment()?.updateScrollBinding(this)
    }

    override fun onPause(owner: LifecycleOwner) {
        touching = false
        scrolling = false
        scrollView.removeCallbacks(idleCheck)
        refreshLoadLayout?.onTreeNotified()
        findMainFragment()?.removeScrollBinding(this)
        // Restores the base padding while paused.
        applyBottomInset(0)
    }

    override fun onStop(owner: LifecycleOwner) = Unit

    override fun onDestroy(owner: LifecycleOwner) {
        refreshLoadLayout?.setLoadMoreOnScrollEnd(null)
        scrollView.removeCallbacks(idleCheck)
        findMainFragment()?.removeScrollBinding(this)
        when (scrollView) {
            is RecyclerView -> scrollView.removeOnScrollListener(recyclerListener)
            is NestedScrollView -> {
                // Typed null selects the NestedScrollView overload over View's
                scrollView.setOnScrollChangeListener(null as NestedScrollView.OnScrollChangeListener?)
                scrollView.setOnTouchListener(null)
            }
        }
        owner.lifecycle.removeObserver(this)
    }

    /**
     * Does nothing when the offset is unchanged. Without a refresh layout, a given onBottomOverlap
     * takes the offset instead of padding; otherwise the padding grows. With a refresh layout, the
     * padding, the load-more inset and the callback are all updated. Example: a base of 16 with
     * offset 56 gives 72 px of bottom padding.
     */
    fun applyBottomInset(offsetPx: Int) {
        val targetOffset = offsetPx
        if (appliedOffset == targetOffset) {
            return
        }
        appliedOffset = targetOffset
        if (refreshLoadLayout == null) {
            if (onBottomOverlap != null) {
                onBottomOverlap.invoke(targetOffset)
                return
            }
            scrollView.setPadding(
                scrollView.paddingLeft,
                scrollView.paddingTop,
                scrollView.paddingRight,
                basePaddingBottom + targetOffset
            )
            return
        }
        scrollView.setPadding(
            scrollView.paddingLeft,
            scrollView.paddingTop,
            scrollView.paddingRight,
            basePaddingBottom + targetOffset
        )
        refreshLoadLayout.setLoadMoreBottomInset(targetOffset)
        onBottomOverlap?.invoke(targetOffset)
    }

    private fun findMainFragment(): MainFragment? {
        return generateSequence<Fragment>(fragment.parentFragment) { it.parentFragment }
            .filterIsInstance<MainFragment>()
            .firstOrNull()
    }

    private fun dispatchScroll(dy: Int, offset: Int, fromUser: Boolean) {
        // Drops events while the fragment is not resumed, is hidden or its view is not shown. It
        // also drops them when isInsideScrollingPager reports true, and for zero-distance scrolls
        // not made by the user.
        if (!fragment.isResumed || fragment.isHidden || !scrollView.isShown || scrollView.isInsideScrollingPager() || (dy == 0 && !fromUser)) {
            return
        }
        // Fires on each user scroll downward once the bottom is reached, so it can run several
        // times in a row.
        if (fromUser && dy > 0 && !scrollView.canScrollVertically(1)) {
            onScrollEnd?.invoke()
        }
        // Distances are passed in dp; the offset counts only when the view is scrolled away from the top
        glassState.updateDistance(dy / density, if (scrollView.canScrollVertically(-1)) offset / density else 0f, fromUser, anyDirection)
        findMainFragment()?.updateScrollBinding(this)
    }

    private fun postIdleCheck() {
        scrollView.removeCallbacks(idleCheck)
        // The 100 ms delay sets how long after the last event a lifted-finger scroll still counts
        // as user-driven.
        scrollView.postDelayed(idleCheck, 100L)
    }
}
