/*
 * Lays out up to nine member avatars as a centered grid of square child views inside the smaller
 * side of the view. setAvatarUrls caps and stores the URLs, adds child AvatarViews as needed,
 * loads each one and requests layout. During measure the grid is computed from a row pattern
 * chosen by the count, and each child is measured to the cell size with its rectangle stored in
 * avatarBounds. onLayout then only places the visible children at those stored rectangles. Child
 * views are added but never removed; extra ones are hidden.
 */
package com.dx.show.ui.widgets

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import app.logging.dpToPx
import app.logging.load
import app.resources.ColorIds
import app.resources.DrawableIds
import kotlin.math.min

/**
 * 群头像视图，根据成员数采用 1-9 宫格头像排列。
 */
class GroupAvatarView : FrameLayout {
    private var avatarUrls: List<String> = emptyList()
    private val avatarViews: MutableList<AvatarView> = mutableListOf()
    /**
     * One rectangle per possible avatar, reused across measures and filled by layoutAvatar.
     */
    private val avatarBounds: Array<Rect> = Array(MAX_AVATAR_COUNT) { Rect() }

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr)

    init {
        // Sets a default fill only when no background came from attributes or style.
        if (background == null) {
            setBackgroundColor(ContextCompat.getColor(context, ColorIds.groupAvatarBackground))
        }
        clipToPadding = false
        clipChildren = false
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // Skips the FrameLayout layout, so children sit only where the last measure put them, and
        // hidden ones are not placed. avatarViews never holds more than nine views, so the index
        // stays inside avatarBounds.
        avatarViews.forEachIndexed { index, view ->
            if (view.visibility == View.VISIBLE) {
                val rect = avatarBounds[index]
                view.layout(rect.left, rect.top, rect.right, rect.bottom)
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        layoutAvatarGrid()
    }

    private fun layoutAvatarGrid() {
        val visibleCount = avatarUrls.size.coerceAtMost(MAX_AVATAR_COUNT)
        if (visibleCount == 0) return
        val totalSpan = min(measuredWidth, measuredHeight)
        // Edge and gap are each capped at half the space they sit in, so the content size stays
        // non-negative.
        val edge = dpToPx(2).coerceAtMost(totalSpan / 2)
        val contentSize = totalSpan - edge * 2
        val gap = dpToPx(2).coerceAtMost(contentSize / 2)
        // Row sizes from top to bottom; each row is centered, so a count of 3 gives one avatar
        // above two.
        val layout = when (visibleCount) {
            1 -> listOf(1)
            2 -> listOf(2)
            3 -> listOf(1, 2)
            4 -> listOf(2, 2)
            5 -> listOf(2, 3)
            6 -> listOf(3, 3)
            7 -> listOf(1, 3, 3)
            8 -> listOf(2, 3, 3)
            else -> listOf(3, 3, 3)
        }
        val rows = layout.size
        val columns = layout.max()
        // Example, if dpToPx(2) returns 4, in a 100 px square with five avatars: content 92,
        // pattern [2, 3], columns 3, size (92 - 8) / 3 = 28, grid height 60, top 20; the first row
        // is 60 wide starting at 20, the second 92 wide starting at 4.
        val avatarSize = (contentSize - gap * (columns - 1)) / columns
        val gridHeight = avatarSize * rows + gap * (rows - 1)
        val topStart = (measuredHeight - gridHeight) / 2
        var avatarIndex = 0
        layout.forEachIndexed { row, count ->
            val rowWidth = avatarSize * count + gap * (count - 1)
            val left = (measuredWidth - rowWidth) / 2
            repeat(count) { column ->
                if (avatarIndex < visibleCount) {
                    val itemLeft = left + column * (avatarSize + gap)
                    val itemTop = topStart + row * (avatarSize + gap)
                    layoutAvatar(avatarIndex, avatarSize, itemLeft, itemTop)
                    avatarIndex++
                }
            }
        }
    }

    private fun layoutAvatar(index: Int, size: Int, left: Int, top: Int) {
        val view = avatarViews[index]
        avatarBounds[index].set(left, top, left + size, top + size)
        // Children are measured here to the exact cell size, because their LayoutParams are 0 by
        // 0.
        val spec = View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY)
        view.measure(spec, spec)
    }

    private fun updateAvatars() {
        avatarViews.forEachIndexed { index, view ->
            val url = avatarUrls.getOrNull(index)
            // Views beyond the URL count stay attached but are hidden and cleared.
            view.visibility = if (url != null) View.VISIBLE else View.GONE
            if (url != null) {
                val placeholderRes = getPlaceholderResId(index)
                // A blank URL loads the placeholder resource itself instead of a URL.
                val model = if (url.isBlank()) placeholderRes else url
                view.load(model, placeholder = placeholderRes, error = placeholderRes)
            } else {
                view.setImageDrawable(null)
            }
        }
        requestLayout()
    }

    fun setAvatarUrls(vararg urls: String) {
        setAvatarUrls(urls.toList())
    }

    fun setAvatarUrls(urls: List<String>) {
        val limitedUrls = urls.take(MAX_AVATAR_COUNT)
        // The same capped list as before skips reloading the images.
        if (avatarUrls == limitedUrls) return
        avatarUrls = limitedUrls
        // Only grows the pool; when fewer URLs arrive, updateAvatars hides the surplus views.
        val required = (limitedUrls.size - avatarViews.size).coerceAtLeast(0)
        repeat(required) {
            val view = AvatarView(context)
            avatarViews.add(view)
            addView(view, LayoutParams(0, 0))
        }

        updateAvatars()
    }

    private fun getPlaceholderResId(index: Int): Int {
        // Placeholders alternate by position, one for even and one for odd indices.
        return if (index % 2 == 0) {
            DrawableIds.avatarPlaceholderEven
        } else {
            DrawableIds.avatarPlaceholderOdd
        }
    }

    companion object {
        const val MAX_AVATAR_COUNT = 9
    }
}
