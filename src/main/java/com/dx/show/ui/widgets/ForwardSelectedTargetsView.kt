/*
 * Shows the selected forward targets as a horizontal list and decides when it collapses or
 * expands. updateTargets stores the list and the expanded flag, then folds layout work into one
 * posted runnable. That runnable measures the free width, builds the row items and hands them to
 * the adapter along with a scroll runnable. The expanded state is owned by the caller: the expand
 * item, the title click and the no-overflow case only report a wanted state through
 * onExpandedChange. A generation counter shared with the scroll runnable makes scroll work from
 * older submissions, or from a detached view, do nothing.
 */
package com.dx.show.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.model.ForwardListItem
import app.resources.DimenIds
import app.resources.StringIds
import com.dx.show.app.adapter.ForwardSelectedTargetAdapter
import com.dx.show.app.core.util.PreviewOverflowState
import com.dx.show.app.core.util.buildItems
import com.dx.show.databinding.ViewForwardSelectedTargetsBinding

/**
 * 已选转发目标区域，负责折叠/展开判断和布局刷新调度。
 */
class ForwardSelectedTargetsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {
    private val binding = ViewForwardSelectedTargetsBinding.inflate(LayoutInflater.from(context), this, true)
    private val adapter = ForwardSelectedTargetAdapter(
        onRemove = { id -> onRemoveTarget?.invoke(id) },
        onExpand = {
            val position = countSelectedTargets()
            pendingScrollPosition = position
            onExpandedChange?.invoke(true)
        },
    )

    var onRemoveTarget: ((String) -> Unit)? = null
    var onExpandedChange: ((Boolean) -> Unit)? = null

    private var selectedTargets: List<ForwardListItem.TargetItem> = emptyList()
    private var isExpanded = false
    /**
     * Set while a layout pass is posted, so repeated updates collapse into one pass.
     */
    private var updateScheduled = false
    /**
     * Bumped on every submission and on detach; only the scroll runnable holding the latest value
     * acts.
     */
    private var generation = 0

    /**
     * Expanded flag seen by the last scroll runnable that ran, null before the first one; used to
     * reset scroll when the state flips.
     */
    private var lastExpanded: Boolean? = null
    private var pendingScrollPosition: Int? = null

    private val layoutRunnable = Runnable {
        updateScheduled = false
        layoutTargets()
    }

    init {
        binding.targetList.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        binding.targetList.adapter = adapter
        binding.targetList.itemAnimator = null
        // Only a width change reschedules, since whether items fit depends on width alone;
        // otherwise the layouts caused by each submission would trigger yet another submission.
        binding.targetList.addOnLayoutChangeListener { _, left, _, right, _, oldLeft, _, oldRight, _ ->
            val oldWidth = oldRight - oldLeft
            val newWidth = right - left
            if (newWidth != oldWidth) {
                scheduleLayout()
            }
        }

        binding.titleText.setOnClickListener {
            // Collapsing drops any pending scroll target, so the collapsed list goes back to the
            // start.
            pendingScrollPosition = null
            onExpandedChange?.invoke(false)
        }
    }

    fun updateTargets(list: List<ForwardListItem.TargetItem>, expanded: Boolean) {
        selectedTargets = list
        isExpanded = expanded
        // An empty selection hides the whole view, but layout is still scheduled.
        visibility = if (selectedTargets.isNotEmpty()) View.VISIBLE else View.GONE
        binding.confirmText.text = context.getString(
            StringIds.forwardSelectedCount,
            selectedTargets.size,
        )
        scheduleLayout()
    }

    private fun layoutTargets() {
        val recycler = binding.targetList
        val availableWidth = recycler.width - recycler.paddingLeft - recycler.paddingRight
        // Before the list has been measured its width is zero, so nothing is built; the width
        // listener schedules another pass once the list has a size.
        if (availableWidth <= 0) return

        val itemWidth = resources.getDimensionPixelSize(DimenIds.forwardTargetItemWidth)
        val itemSpacing = resources.getDimensionPixelSize(DimenIds.forwardTargetItemSpacing)
        // The Long product keeps a large selection from overflowing Int. Example: five targets of
        // 64 px in 300 px give 320 > 300, so overflow handling is needed.
        val totalWidth = selectedTargets.size.toLong() * itemWidth
        val needsOverflow = totalWidth > availableWidth

        // Staying expanded with nothing hidden serves no purpose, so the view asks the listener to
        // collapse and submits nothing; the items arrive with whatever updateTargets call follows.
        val items = if (!needsOverflow && isExpanded) {
            onExpandedChange?.invoke(false)
            return
        } else {
            buildItems(
                selectedTargets,
                availableWidth,
                itemWidth,
                itemSpacing,
                isExpanded,
            )
        }

        // The title, which collapses the list on click, shows only while the list is expanded and
        // overflowing.
        binding.titleText.visibility = if (needsOverflow && isExpanded) View.VISIBLE else View.GONE
        // Each submission gets a fresh generation, so an older scroll runnable still queued with
        // the adapter finds itself stale.
        val currentGeneration = ++generation
        adapter.submitItems(
            items,
            ScrollToSelectionRunnable(
                generation = currentGeneration,
                view = this,
                recycler = recycler,
                list = items,
                expanded = isExpanded,
            ),
        )
    }

    private class ScrollToSelectionRunnable(
        private val generation: Int,
        private val view: ForwardSelectedTargetsView,
        private val recycler: RecyclerView,
        private val list: List<com.dx.show.app.core.util.PreviewOverflowState>,
        private val expanded: Boolean,
    ) : Runnable {
        override fun run() {
            // Skips work from older submissions or from after a detach.
            if (generation != view.generation) return
            val layoutManager = recycler.layoutManager as? LinearLayoutManager ?: return
            val pendingPosition = view.pendingScrollPosition
            when {
                // With no items there is nothing to scroll to, so any pending position is dropped.
                list.isEmpty() -> {
                    view.pendingScrollPosition = null
                }
                expanded && pendingPosition != null -> {
                    // Clamped so that a pending position past the end scrolls to the last item;
                    // the list is non-empty on this branch.
                    val targetPosition = pendingPosition.coerceAtMost(list.lastIndex)
                    layoutManager.scrollToPositionWithOffset(targetPosition, 0)
                    view.pendingScrollPosition = null
                }
                // Collapsed lists, and lists that just switched to expanded with no pending
                // target, start at position 0; a list that stays expanded keeps its scroll.
                !expanded || view.lastExpanded != expanded -> {
                    layoutManager.scrollToPositionWithOffset(0, 0)
                }
            }
            view.lastExpanded = expanded
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Lays out again on attach, because detaching cancelled any posted pass.
        scheduleLayout()
    }

    override fun onDetachedFromWindow() {
        // Invalidates queued scroll runnables and clears the flag, so the next scheduleLayout can
        // post again.
        generation += 1
        removeCallbacks(layoutRunnable)
        updateScheduled = false
        super.onDetachedFromWindow()
    }

    private fun scheduleLayout() {
        if (updateScheduled) return
        updateScheduled = true
        post(layoutRunnable)
    }

    private fun countSelectedTargets(): Int {
        return adapter.currentList.count { it is com.dx.show.app.core.util.PreviewOverflowState.Target }
    }

}
