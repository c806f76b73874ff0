package com.dx.show.ui.widgets

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import com.dx.show.R

/**
 * Pull-to-refresh and load-more around a list or scroll view. Pulling the content down past the
 * threshold while it is at its top shows the refresh indicator and calls the refresh listener;
 * scrolling the watched view to its end calls the load-more listener once, until finishLoadMore.
 * Screens show and hide the indicator themselves as their state changes.
 */
class EmbeddedRefreshLoadLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {

    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private val triggerDistance = 64 * resources.displayMetrics.density
    private val maxPull = 120 * resources.displayMetrics.density

    private var onRefresh: (() -> Unit)? = null
    private var onLoadMore: (() -> Unit)? = null
    private var touchObserver: ((MotionEvent) -> Unit)? = null

    private var refreshEnabled = true
    private var loadMoreEnabled = true
    private var noMoreData = false
    private var loadingMore = false
    private var refreshing = false

    private var downY = 0f
    private var dragging = false
    private var pull = 0f
    private var headerTopInset = 0
    private var loadMoreBottomInset = 0

    private var contentScrollTarget: View? = null
    private var scrollEndView: View? = null

    /** When the list was last refreshed, in ms; 0 before the first refresh. */
    var lastRefreshTime = 0L
        private set

    /** The refresh indicator, laid over the top of the content. */
    private val indicator: View by lazy {
        (runCatching { LayoutInflater.from(context).inflate(R.layout.view_embedded_refresh_indicator, this, false) }
            .getOrNull() ?: ProgressBar(context)).also { header ->
            header.layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL or Gravity.TOP)
            header.visibility = GONE
            addView(header)
        }
    }

    private val recyclerEndListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            if (dy > 0) checkLoadMore(recyclerView)
        }
    }

    /** True while the indicator shows a refresh. */
    @get:JvmName("refreshingState")
    val isRefreshing: Boolean get() = refreshing

    fun isRefreshing(): Boolean = refreshing

    fun setOnRefreshListener(listener: (() -> Unit)?) {
        onRefresh = listener
    }

    fun setOnLoadMoreListener(listener: (() -> Unit)?) {
        onLoadMore = listener
    }

    /** Sees every touch that reaches this layout, before it is handled. */
    fun setOnTouchEventObserved(observer: ((MotionEvent) -> Unit)?) {
        touchObserver = observer
    }

    fun setRefreshEnabled(enabled: Boolean) {
        refreshEnabled = enabled
        if (!enabled) cancelDrag()
    }

    fun setLoadMoreEnabled(enabled: Boolean) {
        loadMoreEnabled = enabled
    }

    fun setLastRefreshTime(time: Long) {
        lastRefreshTime = time
    }

    /** The view whose top decides whether a pull refreshes; the first child when unset. */
    fun setContentScrollTarget(target: View?) {
        contentScrollTarget = target
    }

    /** The view whose end, once scrolled to, loads more; null stops watching. */
    fun setLoadMoreOnScrollEnd(view: View?) {
        when (val old = scrollEndView) {
            is RecyclerView -> old.removeOnScrollListener(recyclerEndListener)
            null -> Unit
            else -> old.setOnScrollChangeListener(null)
        }
        scrollEndView = view
        when (view) {
            is RecyclerView -> view.addOnScrollListener(recyclerEndListener)
            null -> Unit
            else -> view.setOnScrollChangeListener { v, _, _, _, _ -> checkLoadMore(v) }
        }
    }

    fun setRefreshHeaderTopInset(inset: Int) {
        headerTopInset = inset
        indicator.translationY = inset + pull
    }

    fun setLoadMoreBottomInset(inset: Int) {
        loadMoreBottomInset = inset
    }

    /** Shows the refreshing indicator without calling the listener (the screen is loading). */
    fun showRefreshing() = setRefreshingShown(true)

    fun startRefreshing() = showRefreshing()

    fun startRefresh() = showRefreshing()

    /** Shows the indicator and calls the refresh listener, as a pull does. */
    fun autoRefresh() {
        if (refreshing) return
        setRefreshingShown(true)
        noMoreData = false
        onRefresh?.invoke()
    }

    fun triggerRefresh() = autoRefresh()

    /** Ends a refresh (and any load-more); [success] marks the refresh time. */
    fun finishRefresh(success: Boolean = true) {
        if (refreshing && success) lastRefreshTime = System.currentTimeMillis()
        loadingMore = false
        setRefreshingShown(false)
    }

    fun finishRefreshing() = finishRefresh()
    fun stopRefreshing() = finishRefresh()
    fun stopRefresh() = finishRefresh()
    fun resetRefreshState() = finishRefresh()
    fun resetRefresh() = finishRefresh()
    fun forceCompleteRefresh() = finishRefresh()

    /** Ends a load-more; with [hasMore] false, scrolling to the end loads no more. */
    fun finishLoadMore(hasMore: Boolean = true) {
        loadingMore = false
        noMoreData = !hasMore
    }

    fun finishLoad(hasMore: Boolean = true) = finishLoadMore(hasMore)
    fun setLoadMoreFinished(hasMore: Boolean) = finishLoadMore(hasMore)
    fun endLoadMore() = finishLoadMore()

    /** Ends both a refresh and a load-more. */
    fun finishLoading() {
        finishLoadMore()
        finishRefresh()
    }

    /** Back to the idle state: no gesture, no refresh, no load-more, more data allowed. */
    fun resetState() {
        cancelDrag()
        finishLoading()
        noMoreData = false
    }

    /** Drops the listeners and the watched views. */
    fun release() {
        resetState()
        setLoadMoreOnScrollEnd(null)
        contentScrollTarget = null
        onRefresh = null
        onLoadMore = null
        touchObserver = null
    }

    /** The page is leaving the screen: a half-done pull is dropped. */
    fun onTreeNotified() = cancelDrag()

    /** Draws the content (not the indicator) as seen from [surface], for a backdrop behind it. */
    fun drawBackdrop(canvas: Canvas, surface: View) {
        val own = IntArray(2).also { getLocationInWindow(it) }
        val other = IntArray(2).also { surface.getLocationInWindow(it) }
        val save = canvas.save()
        canvas.translate((own[0] - other[0]).toFloat(), (own[1] - other[1]).toFloat())
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child === indicator || child.visibility != VISIBLE) continue
            val childSave = canvas.save()
            canvas.translate(child.left.toFloat(), child.top.toFloat())
            child.draw(canvas)
            canvas.restoreToCount(childSave)
        }
        canvas.restoreToCount(save)
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        touchObserver?.invoke(ev)
        return super.dispatchTouchEvent(ev)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downY = ev.y
                dragging = false
            }
            MotionEvent.ACTION_MOVE -> {
                if (canStartPull() && ev.y - downY > touchSlop) {
                    dragging = true
                    downY = ev.y
                }
            }
        }
        return dragging
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!dragging) return super.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_MOVE -> {
                pull = ((event.y - downY) / 2).coerceIn(0f, maxPull)
                indicator.visibility = VISIBLE
                indicator.translationY = headerTopInset + pull
            }
            MotionEvent.ACTION_UP -> {
                val reached = pull >= triggerDistance / 2
                cancelDrag()
                if (reached) autoRefresh()
            }
            MotionEvent.ACTION_CANCEL -> cancelDrag()
        }
        return true
    }

    private fun canStartPull(): Boolean {
        if (!refreshEnabled || refreshing || onRefresh == null) return false
        val target = contentScrollTarget ?: (0 until childCount).map(::getChildAt).firstOrNull { it !== indicator }
        return target == null || !target.canScrollVertically(-1)
    }

    private fun cancelDrag() {
        dragging = false
        pull = 0f
        if (!refreshing) indicator.visibility = GONE
        indicator.translationY = headerTopInset.toFloat()
    }

    private fun setRefreshingShown(shown: Boolean) {
        refreshing = shown
        indicator.visibility = if (shown) VISIBLE else GONE
        indicator.translationY = headerTopInset.toFloat()
    }

    private fun checkLoadMore(view: View) {
        if (!loadMoreEnabled || loadingMore || noMoreData || refreshing) return
        val listener = onLoadMore ?: return
        if (!view.canScrollVertically(1)) {
            loadingMore = true
            listener()
        }
    }
}
