/*
 * Shows a gift-picking sheet over a feed detail screen. A horizontal tab strip picks a category, a
 * four-column grid lists that category's gifts, and a numeric field holds a quantity from 1 to
 * 999. initViews saves the original paddings and heights first, so the navigation-bar and keyboard
 * handlers receive them as base values. Initial setup and each tab click refill the grid, then
 * queue a one-shot pre-draw pass that sizes the grid to two card rows. Dragging the handle moves
 * the sheet down; on release the sheet either closes through the parent FeedDetailFragment or
 * animates back.
 */
package com.dx.show.ui.fragments

import android.os.Bundle
import android.text.InputFilter
import android.text.InputType
import android.view.MotionEvent
import android.view.View
import androidx.core.view.OneShotPreDrawListener
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dx.show.app.adapter.FeedGiftAdapter
import com.dx.show.app.adapter.FeedGiftTabAdapter
import com.dx.show.app.core.base.BaseFragment
import com.dx.show.app.viewmodel.FeedGiftViewModel
import com.dx.show.databinding.FragmentFeedGiftBinding
import app.logging.setDebouncedClickListener
import insets.ImeInsets
import insets.WindowInsets as SystemBarInsets
import app.model.FeedGiftTabItem
import app.resources.ResourceIds
import java.util.Locale

class FeedGiftFragment : BaseFragment<FeedGiftViewModel, FragmentFeedGiftBinding>() {
    private lateinit var giftAdapter: FeedGiftAdapter
    private lateinit var giftTabAdapter: FeedGiftTabAdapter
    /**
     * Captured on ACTION_DOWN and used by every following ACTION_MOVE, so each drag is measured
     * from where it began.
     */
    private var touchStartRawY: Float = 0f
    private var touchStartTranslationY: Float = 0f
    /**
     * Starting tab, used for the first grid list and for the highlighted tab.
     */
    private var selectedTab = 1
    private var sheetPaddingBottom: Int = 0
    private var sheetLayoutHeight: Int = 0
    /**
     * Used by GridHeightUpdater when it computes the grid height and passed to the keyboard
     * handler as the grid's base bottom padding.
     */
    private var gridPaddingTop: Int = 0
    private var gridPaddingBottom: Int = 0
    private var bottomBarPaddingBottom: Int = 0
    private var bottomBarLayoutHeight: Int = 0
    private var imeHeight: Int = 0

    override fun initViews(savedInstanceState: Bundle?) {
        // Read before any inset callback is registered, so the handlers get the layout's own
        // values.
        sheetPaddingBottom = requireBinding().clSheet.paddingBottom
        sheetLayoutHeight = requireBinding().clSheet.layoutParams.height
        gridPaddingTop = requireBinding().rvGift.paddingTop
        gridPaddingBottom = requireBinding().rvGift.paddingBottom
        bottomBarPaddingBottom = requireBinding().llBottomBar.paddingBottom
        bottomBarLayoutHeight = requireBinding().llBottomBar.layoutParams.height
        // setupTabs runs before setupGiftGrid, but its click callback uses giftAdapter only when a
        // tab is clicked, after both have run.
        setupTabs()
        setupGiftGrid()
        setupQuantityInput()
        requireBinding().ivClose.setDebouncedClickListener { dismiss() }
        requireBinding().tvMinus.setDebouncedClickListener { adjustQuantity(-1) }
        requireBinding().tvPlus.setDebouncedClickListener { adjustQuantity(1) }
        requireBinding().tvRecharge.setDebouncedClickListener {
            dismiss()
            navigateTo(ResourceIds.rechargeDestination)
        }
        setupTouchDrag()
        // Each system-bar emission re-lays the bottom bar from the bottom inset plus the saved
        // base padding and height.
        collectEventFlow { systemBarInsets: SystemBarInsets ->
            applyNavigationBarLayout(
                systemBarInsets.bottom,
                requireBinding().llBottomBar,
                bottomBarPaddingBottom,
                requireBinding().llBottomBar,
                bottomBarLayoutHeight
            )
        }
        observeImeInsets()
    }

    override fun onDestroyView() {
        hideIme(requireBinding().etCount)
        super.onDestroyView()
    }

    private fun observeImeInsets() {
        collectStateFlow { imeInsets: ImeInsets ->
            imeHeight = if (imeInsets.isVisible) imeInsets.height else 0
            applyImeLayout(
                imeHeight,
                requireBinding().llBottomBar,
                requireBinding().rvGift,
                gridPaddingBottom
            )
        }
    }

    fun setupTabs() {
        giftTabAdapter = FeedGiftTabAdapter { tab: FeedGiftTabItem ->
            selectedTab = tab.id
            giftTabAdapter.selectTab(tab.id)
            giftAdapter.submitList(viewModel.getGiftsByTab(tab.id))
            // A new list can change the cards, so the grid height is measured again.
            scheduleGridHeightUpdate()
        }
        requireBinding().rvGiftTab.apply {
            layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
            adapter = giftTabAdapter
        }
        giftTabAdapter.submitList(viewModel.getGiftCategories(), selectedTab)
    }

    fun setupGiftGrid() {
        giftAdapter = FeedGiftAdapter { position ->
            giftAdapter.selectPosition(position)
        }
        requireBinding().rvGift.apply {
            layoutManager = GridLayoutManager(requireContext(), 4)
            adapter = giftAdapter
        }
        giftAdapter.submitList(viewModel.getGiftsByTab(selectedTab))
        scheduleGridHeightUpdate()
    }

    fun setupQuantityInput() {
        requireBinding().etCount.inputType = InputType.TYPE_CLASS_NUMBER
        // Three digits keep typed values at or below 999, the same upper bound adjustQuantity
        // uses.
        requireBinding().etCount.filters = arrayOf(InputFilter.LengthFilter(3))
        requireBinding().etCount.setText(String.format(Locale.US, "%d", 1))
    }

    fun adjustQuantity(delta: Int) {
        // Empty or non-numeric text counts as 1. For example, "999" plus 1 gives 1000, which is
        // clamped to 999, and "" minus 1 gives 0, which is clamped to 1.
        val current = requireBinding().etCount.text.toString().toIntOrNull() ?: 1
        val next = (current + delta).coerceIn(1, 999)
        requireBinding().etCount.setText(String.format(Locale.US, "%d", next))
        // setText puts the cursor at the start, so it is moved to the end of the new digits.
        requireBinding().etCount.setSelection(requireBinding().etCount.text.length)
    }

    /**
     * Closing is handed to the parent; if the parent is not a FeedDetailFragment, only the
     * keyboard is hidden.
     */
    private fun dismiss() {
        hideIme(requireBinding().etCount)
        (parentFragment as? FeedDetailFragment)?.dismissRightPanels()
    }

    fun scheduleGridHeightUpdate() {
        val gridView = requireBinding().rvGift
        // The updater runs once before the next draw, after layout has given the cards real sizes.
        OneShotPreDrawListener.add(
            gridView,
            FeedGiftFragment.GridHeightUpdater(gridView, this)
        )
    }

    private fun setupTouchDrag() {
        requireBinding().vDragHandle.setOnTouchListener { _, event ->
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    touchStartRawY = event.rawY
                    touchStartTranslationY = requireBinding().clSheet.translationY
                    true
                }

                MotionEvent.ACTION_MOVE -> {
                    // For example, a touch down at rawY 500 with translation 0 that moves to 620
                    // gives 120. Moving above the starting point is clamped to 0, so the sheet
                    // never rises above its resting place.
                    val nextTranslation = (event.rawY - touchStartRawY + touchStartTranslationY)
                        .coerceAtLeast(0f)
                    requireBinding().clSheet.translationY = nextTranslation
                    true
                }

                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    settleSheet()
                    true
                }

                else -> false
            }
        }
    }

    private fun settleSheet() {
        // Dismiss once dragged past 18% of the sheet height, otherwise snap back
        val dismissThreshold = requireBinding().clSheet.height * 0.18f
        // For a 1000 px sheet the threshold is 180 px.
        if (requireBinding().clSheet.translationY >= dismissThreshold) {
            dismiss()
        } else {
            requireBinding().clSheet.animate()
                .translationY(0f)
                .setDuration(220L)
                .start()
        }
    }

    // Sizes the gift grid to show exactly two rows of items
    class GridHeightUpdater(val view: View, val fragment: FeedGiftFragment) :
        Runnable {
        /**
         * Does nothing if the grid has no child yet or the first card has not been measured. For
         * example, a 200 px card with paddings of 16 and 24 gives 440 px. The layout params are
         * reassigned only when the height changes, so an unchanged height does not request another
         * layout.
         */
        override fun run() {
            val firstChild = fragment.requireBinding().rvGift.getChildAt(0) ?: return
            val cardHeight = firstChild.height
            if (cardHeight <= 0) return
            val nextHeight =
                cardHeight * 2 + fragment.gridPaddingTop + fragment.gridPaddingBottom
            fragment.requireBinding().rvGift.layoutParams.apply {
                if (height != nextHeight) {
                    height = nextHeight
                    fragment.requireBinding().rvGift.layoutParams = this
                }
            }
        }
    }

    companion object
}
