/*
 * Renders a horizontally scrolling row of text tabs, each with an underline indicator and a badge,
 * plus an optional search icon. setTitles builds the tab views, or reuses them when the count is
 * unchanged, and then calls selectTab. selectTab restyles the old and new tab through
 * updateTabStyle and schedules a posted scroll that brings the selected tab into view. Each
 * onLayout pass repositions the search icon against a tab label. setLightTextMode and
 * applyStatusBarOffset change only colours and the top margin, and can be called at any time after
 * construction.
 */
package com.dx.show.ui.widgets

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Matrix
import android.graphics.Rect
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import app.logging.dpToPx
import app.logging.setDebouncedClickListener
import app.resources.ColorIds
import com.dx.show.databinding.ItemTopTabBarTextBinding
import com.dx.show.databinding.ViewMainTopTabBarBinding

class MainTopTabBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private val binding = ViewMainTopTabBarBinding.inflate(
        LayoutInflater.from(context),
        this,
        true
    )

    /**
     * Holds one binding per tab, in the same order as the children of tabContainer, so a list
     * index is also the tab index.
     */
    private val tabBindings = mutableListOf<ItemTopTabBarTextBinding>()

    /**
     * The matrix and rect are reused on every layout pass by alignSearchIcon so that it does not
     * allocate.
     */
    private val scaleMatrix = Matrix()

    private val drawingRect = Rect()

    /**
     * A value of -1 means no tab is selected; this holds before the first setTitles call and after
     * the tabs are rebuilt.
     */
    private var selectedIndex = -1

    private var unselectedColor = ContextCompat.getColor(context, android.R.color.black)

    private var selectedColor = ContextCompat.getColor(context, ColorIds.tabSelectedText)

    /**
     * New tabs take this tint when they are inflated, so a colour set earlier by setLightTextMode
     * also applies to tabs added later.
     */
    private var tabTintList = ColorStateList.valueOf(selectedColor)

    private val tabHeight = 2.dpToPx()

    /**
     * This is subtracted from the measured text width to get the indicator width; see
     * updateTabWidth.
     */
    private val tabPadding = 5.dpToPx() * 2

    private var lightTextMode = false

    // Scrolls the tab strip so that the selected tab is centred in the viewport
    private val scrollToSelectedRunnable = Runnable {
        val tab = tabBindings.getOrNull(selectedIndex)?.root ?: return@Runnable
        val viewport = binding.tabScroll.width - binding.tabScroll.paddingLeft -
            binding.tabScroll.paddingRight
        val maxScroll = (binding.tabContainer.width - viewport).coerceAtLeast(0)
        // Example: viewport 300, container 800, tab.left 400, tab.width 100 gives 400 - 100 = 300,
        // which lies within 0..500. Tabs near either end clamp to 0 or maxScroll.
        val target = (tab.left - (viewport - tab.width) / 2).coerceIn(0, maxScroll)
        if (binding.tabScroll.scrollX != target) {
            binding.tabScroll.scrollTo(target, 0)
        }
    }

    private var onTabSelectedListener: ((Int, CharSequence) -> Unit)? = null

    private var onSearchClickListener: (() -> Unit)? = null

    /**
     * Stays null until the first applyStatusBarOffset call, which records the margin from the
     * layout as the base that every offset is added to.
     */
    private var cachedTopMargin: Int? = null

    private var statusBarOffset = 0

    init {
        binding.menuIcon.setDebouncedClickListener {
            onSearchClickListener?.invoke()
        }
    }

    fun setTitles(
        titles: List<CharSequence>,
        initialIndex: Int,
        showSearch: Boolean,
        onTabSelected: ((Int, CharSequence) -> Unit)?,
        onSearchClick: (() -> Unit)?
    ) {
        onTabSelectedListener = onTabSelected
        onSearchClickListener = onSearchClick
        binding.menuIcon.visibility = if (showSearch) VISIBLE else GONE
        binding.menuIcon.isClickable = showSearch

        if (titles.size == tabBindings.size) { // 标题数量相同时，复用已有的标签视图
            var changed = false
            titles.forEachIndexed { index, title ->
                val tab = tabBindings[index]
                if (tab.labelText.text != title) {
                    tab.labelText.text = title
                    tab.badgeView.hide()
                    updateTabWidth(tab)
                    changed = true
                }
            }
            // With an empty list, lastIndex is -1, and coerceIn(0, -1) would throw, so an empty
            // list skips selection.
            if (titles.isNotEmpty()) {
                val targetIndex = initialIndex.coerceIn(0, tabBindings.lastIndex)
                selectTab(targetIndex, false)
                // If selectTab finds the index unchanged, it does not scroll, but renamed tabs
                // change width, so the scroll has to be requested explicitly here.
                if (changed) {
                    scheduleScroll()
                }
            }
            return
        }

        binding.tabContainer.removeAllViews()
        tabBindings.clear()
        // Reset so the next selectTab treats every index as a change and styles it.
        selectedIndex = -1
        if (titles.isEmpty()) {
            return
        }

        //当标题数量小于等于5时，间距为32dp，大于5时，间距为18dp
        val itemGapDp = if (titles.size <= 5) 32 else 18
        titles.forEachIndexed { index, title ->
            val tabBinding = ItemTopTabBarTextBinding.inflate(
                LayoutInflater.from(context),
                binding.tabContainer,
                false
            )
            tabBinding.labelText.text = title
            tabBinding.iconImage
                .backgroundTintList = tabTintList
            val lp = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            if (index > 0) {
                // The first tab has no leading margin, so the gap appears only between tabs.
                lp.marginStart = itemGapDp.dpToPx()
            }
            binding.tabContainer.addView(tabBinding.root, lp)
            tabBindings += tabBinding
            tabBinding.root.setOnClickListener {
                // Each click listener captures its own index and passes notify = true, so only
                // user clicks report to the listener; the selection made during setup does not.
                selectTab(index, true)
            }
            // Every tab is styled while selectedIndex is still -1, so all tabs start unselected
            // until the selectTab call below.
            updateTabStyle(index)
        }

        // At least one tab exists at this point, so coerceIn is safe; an out-of-range initialIndex
        // clamps to the first or last tab.
        val targetIndex = initialIndex.coerceIn(0, tabBindings.lastIndex)
        selectTab(targetIndex, false)
    }

    fun setBadgeVisible(index: Int, visible: Boolean) {
        val badgeView = tabBindings.getOrNull(index)?.badgeView ?: return
        // Does nothing when the badge's current visibility already matches the request.
        if ((badgeView.visibility == VISIBLE) == visible) {
            return
        }
        if (visible) {
            badgeView.showDot()
        } else {
            badgeView.hide()
        }
    }

    fun selectTab(index: Int, notify: Boolean) {
        // An out-of-range index is ignored and does not notify the listener.
        if (index !in tabBindings.indices) {
            return
        }
        val oldIndex = selectedIndex
        if (oldIndex != index) {
            selectedIndex = index
            if (oldIndex in tabBindings.indices) {
                updateTabStyle(oldIndex)
            }
            updateTabStyle(index)
            scheduleScroll()
        }
        // The listener fires even when the index is unchanged, so reselecting the current tab
        // still reports it.
        if (notify) {
            onTabSelectedListener?.invoke(index, tabBindings[index].labelText.text)
        }
    }

    /**
     * index must be a valid tab index, or the list lookup throws. Text size is only enlarged when
     * there are fewer than 5 tabs, while the gap in setTitles uses 5 or fewer.
     */
    fun updateTabStyle(index: Int) {
        val tabBinding = tabBindings[index]
        val tabCount = tabBindings.size
        val isSelected = index == selectedIndex
        val isLargeMode = 5 > tabCount
        val isLargeText = isSelected && isLargeMode
        tabBinding.labelText.setTextColor(if (isSelected) selectedColor else unselectedColor)
        tabBinding.labelText.setTextSize(if (isLargeText) 19f else 16f)
        tabBinding.labelText.paint.isFakeBoldText = isSelected
        // This runs after setTextSize and the bold flag because the indicator width is measured
        // with the label's current paint.
        updateTabWidth(tabBinding)
        tabBinding.iconImage.visibility = if (isSelected) VISIBLE else INVISIBLE
    }

    fun updateTabWidth(binding: ItemTopTabBarTextBinding) {
        val layoutParams = binding.iconImage.layoutParams
        val textWidth = binding.labelText.paint.measureText(binding.labelText.text.toString()).toInt()
        // Example: at density 2, tabPadding is 20px, so 80px of text gives a 60px indicator. Very
        // short text is floored at 1px.
        val targetWidth = (textWidth - tabPadding).coerceAtLeast(1)
        // Skipping an unchanged size avoids setting layoutParams again, which would trigger
        // another layout request.
        if (layoutParams.width == targetWidth && layoutParams.height == tabHeight) {
            return
        }
        layoutParams.width = targetWidth
        layoutParams.height = tabHeight
        binding.iconImage.layoutParams = layoutParams
    }

    fun scheduleScroll() {
        // Removing the pending runnable first leaves at most one queued. Posting runs it after the
        // current layout pass, when the widths it reads are up to date.
        removeCallbacks(scrollToSelectedRunnable)
        post(scrollToSelectedRunnable)
    }

    override fun onDetachedFromWindow() {
        removeCallbacks(scrollToSelectedRunnable)
        super.onDetachedFromWindow()
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        alignSearchIcon()
    }

    // Scales the search icon to fit and vertically centres it on a tab label
    fun alignSearchIcon() {
        val iconView = binding.menuIcon
        if (iconView.visibility != VISIBLE) {
            return
        }
        // Prefers a tab that is not selected (tab 1 when tab 0 is selected, otherwise tab 0)
        // because the selected tab's text can be enlarged. With a single tab it falls back to that
        // tab.
        val tabBinding = tabBindings.getOrNull(if(selectedIndex == 0) 1 else 0) ?: tabBindings.firstOrNull() ?: return
        val drawable = iconView.drawable ?: return
        val viewWidth = iconView.width - iconView.paddingLeft - iconView.paddingRight
        val viewHeight = iconView.height - iconView.paddingTop - iconView.paddingBottom
        if (viewWidth <= 0 || viewHeight <= 0 ||
            drawable.intrinsicWidth <= 0 || drawable.intrinsicHeight <= 0
        ) {
            return
        }
        val labelRect = drawingRect
        tabBinding.labelText.getDrawingRect(labelRect)
        offsetDescendantRectToMyCoords(tabBinding.labelText, labelRect)
        // The label centre is read before drawingRect is reused for the icon, since both use the
        // same Rect.
        val labelCenterY = labelRect.exactCenterY()
        iconView.getDrawingRect(drawingRect)
        offsetDescendantRectToMyCoords(iconView, drawingRect)
        // Fits the drawable inside the padded box without distortion. Example: a 24x24 box and a
        // 48x36 drawable give min(0.5, 0.667) = 0.5, drawn as 24x18, so dx = 0.
        val scale = minOf(
            viewWidth.toFloat() / drawable.intrinsicWidth,
            viewHeight.toFloat() / drawable.intrinsicHeight
        )
        scaleMatrix.setScale(scale, scale)
        val dx = (viewWidth - drawable.intrinsicWidth * scale) / 2f
        // Moves the drawable's vertical centre onto the label centre, converted into the icon's
        // content coordinates by subtracting the icon's top and its top padding.
        val dy = labelCenterY - drawingRect.top - iconView.paddingTop -
            drawable.intrinsicHeight * scale / 2f
        scaleMatrix.postTranslate(dx, dy)
        iconView.imageMatrix = scaleMatrix
    }

    fun setLightTextMode(enabled: Boolean) {
        val nextSelectedColor =
            ContextCompat.getColor(context, if (enabled) ColorIds.lightText else ColorIds.tabSelectedText)
        val nextUnselectedColor =
            ContextCompat.getColor(context, if (enabled) ColorIds.lightText else android.R.color.black)
        // Returns early when nothing changes, so repeated calls do no restyling.
        if (selectedColor == nextSelectedColor &&
            unselectedColor == nextUnselectedColor &&
            lightTextMode == enabled
        ) {
            return
        }
        selectedColor = nextSelectedColor
        unselectedColor = nextUnselectedColor
        lightTextMode = enabled
        tabTintList = ColorStateList.valueOf(selectedColor)
        binding.menuIcon.imageTintList = ColorStateList.valueOf(
            ContextCompat.getColor(
                context,
                if (enabled) ColorIds.lightText else ColorIds.searchIconTint
            )
        )
        // Only colours and tints are reapplied; text size, bold and indicator width stay as
        // updateTabStyle set them.
        tabBindings.forEachIndexed { index, tabBinding ->
            tabBinding.labelText.setTextColor(
                if (index == selectedIndex) selectedColor else unselectedColor
            )
            tabBinding.iconImage.backgroundTintList = tabTintList
        }
    }

    fun applyStatusBarOffset(offset: Int) {
        val lp = layoutParams as? MarginLayoutParams ?: return
        // The base margin is captured once, so repeated calls replace the offset instead of adding
        // to it. Example: base 8 with offset 24 gives 32; a later offset of 30 gives 38, not 62.
        val baseTopMargin = cachedTopMargin ?: lp.topMargin.also { cachedTopMargin = it }
        if (statusBarOffset == offset && lp.topMargin == baseTopMargin + offset) {
            return
        }
        statusBarOffset = offset
        lp.topMargin = baseTopMargin + offset
        // Reassigning layoutParams is what makes the new margin take effect.
        layoutParams = lp
    }

    companion object
}
