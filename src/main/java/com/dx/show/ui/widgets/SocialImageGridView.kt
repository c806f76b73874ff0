/*
 * Lays out up to nine image cells as squares in a grid of two or three columns. setImages keeps
 * the first nine items, adds cells as needed (it never removes them), binds the cells in use and
 * recycles the rest. onMeasure works out one square size from the width, and onLayout places cells
 * row by row, centered horizontally. A click reports the cell's index, capped to sourceImages,
 * together with that list, which can be longer than the items shown.
 */
package com.dx.show.ui.widgets

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.compose.runtime.internal.StabilityInferred
import androidx.core.view.isVisible
import app.logging.loadCenterCrop
import app.model.SocialImageItem
import app.resources.DimenIds
import app.resources.DrawableIds
import com.bumptech.glide.Glide
import kotlin.math.max

@StabilityInferred(parameters = 0)
class SocialImageGridView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : ViewGroup(context, attrs, defStyleAttr) {

    companion object

    /**
     * Lets exactly three items share one row of three instead of two rows. A change requires a new
     * layout.
     */
    var threeImageRowEnabled: Boolean = false
        set(value) {
            if (field == value) return
            field = value
            requestLayout()
        }

    private var items: List<SocialImageItem> = emptyList()
    private var sourceImages: List<SocialImageItem> = emptyList()
    private var onImageClick: ((Int, List<SocialImageItem>) -> Unit)? = null

    /**
     * Cells are reused across setImages calls and only ever added, so the list size is the largest
     * count seen, at most nine.
     */
    private val imageCells = ArrayList<ImageCell>(9)

    fun setImages(
        items: List<SocialImageItem>,
        sourceImageList: List<SocialImageItem>,
        onImageClick: ((Int, List<SocialImageItem>) -> Unit)?,
    ) {
        // The old count and column count are read before items is replaced, because getColumnCount
        // reads items.
        val previousCount = this.items.size
        val previousColumnCount = getColumnCount()
        val nextImages = items.take(9)
        this.items = nextImages
        this.sourceImages = sourceImageList
        this.onImageClick = onImageClick
        ensureImageCells(nextImages.size)

        imageCells.forEachIndexed { index, imageCell ->
            if (index < nextImages.size) {
                imageCell.isVisible = true
                imageCell.bind(nextImages[index], index)
            } else {
                imageCell.recycle()
                imageCell.isVisible = false
            }
        }

        // The same count and column count give the same geometry, so a redraw is enough.
        val needRequestLayout = previousCount != nextImages.size || previousColumnCount != getColumnCount()
        if (needRequestLayout) {
            requestLayout()
        } else {
            invalidate()
        }
    }

    /**
     * Layout is requested only if images were shown before, and only when the caller allows it.
     */
    fun clearImages(requestLayout: Boolean = true) {
        val hadImages = items.isNotEmpty()
        items = emptyList()
        sourceImages = emptyList()
        onImageClick = null
        imageCells.forEach {
            it.recycle()
            it.isVisible = false
        }
        if (requestLayout && hadImages) {
            requestLayout()
        }
    }

    /**
     * Read from resources on every use. Seven or more items use the denser spacing.
     */
    private val imageSpacing: Int
        get() = resources.getDimensionPixelSize(
            if (items.size >= 7) DimenIds.imageGridSpacingDense else DimenIds.imageGridSpacing,
        )

    /**
     * Zero to four items give 2 columns (4 makes a 2x2 grid), or 3 columns when the flag is on and
     * there are exactly three. Five to nine items give 3 columns, so 5 items fill rows of 3 and 2.
     */
    private fun getColumnCount(): Int {
        return when {
            threeImageRowEnabled && items.size == 3 -> 3
            items.size <= 4 -> 2
            else -> 3
        }
    }

    private fun ensureImageCells(count: Int) {
        while (imageCells.size < count) {
            val imageCell = ImageCell(context)
            imageCells += imageCell
            addView(imageCell)
        }
    }

    override fun generateDefaultLayoutParams(): LayoutParams {
        return LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthSize = when (MeasureSpec.getMode(widthMeasureSpec)) {
            // With an unspecified width the grid falls back to the suggested minimum width.
            MeasureSpec.UNSPECIFIED -> suggestedMinimumWidth
            else -> MeasureSpec.getSize(widthMeasureSpec)
        }
        val columnCount = getColumnCount()
        // Rounds the division up: 5 items in 3 columns gives (5 + 2) / 3 = 2 rows.
        val rowCount = if (items.isEmpty()) 0 else (items.size + columnCount - 1) / columnCount
        // Example: width 332, no padding, spacing 6 and 3 columns give 320 available, so each cell
        // is 106. Two rows then need 212 + 6 = 218 px of height.
        val availableWidth = (widthSize - paddingLeft - paddingRight - imageSpacing * (columnCount - 1)).coerceAtLeast(0)
        val imageSize = if (columnCount == 0) 0 else availableWidth / columnCount
        val totalHeight = paddingTop + paddingBottom + rowCount * imageSize + imageSpacing * max(0, rowCount - 1)

        setMeasuredDimension(
            widthSize,
            resolveSize(totalHeight, heightMeasureSpec),
        )

        // Each cell in use is measured as an exact imageSize square. Hidden cells are not
        // measured.
        val imageMeasureSpec = MeasureSpec.makeMeasureSpec(imageSize, MeasureSpec.EXACTLY)
        imageCells.forEachIndexed { index, imageCell ->
            if (index < items.size) {
                imageCell.measure(imageMeasureSpec, imageMeasureSpec)
            }
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val columnCount = getColumnCount()
        imageCells.forEachIndexed { index, imageCell ->
            if (index < items.size) {
                val row = index / columnCount
                val column = index % columnCount
                val contentWidth = imageCell.measuredWidth * columnCount + imageSpacing * (columnCount - 1)
                // Centers the leftover from the integer division. In the example above,
                // contentWidth is 3 * 106 + 12 = 330 inside 332, so startX is 1.
                val startX = paddingLeft + ((width - paddingLeft - paddingRight) - contentWidth) / 2
                val childLeft = startX + column * (imageCell.measuredWidth + imageSpacing)
                val childTop = paddingTop + row * (imageCell.measuredHeight + imageSpacing)
                imageCell.layout(
                    childLeft,
                    childTop,
                    childLeft + imageCell.measuredWidth,
                    childTop + imageCell.measuredHeight,
                )
            }
        }
    }

    /**
     * Each cell stacks a full-size image, a dark translucent overlay and a "+N" count label for
     * items with more remaining, and a centered video icon.
     */
    private inner class ImageCell(context: android.content.Context) : FrameLayout(context) {
        private val imageView = AppCompatImageView(context).apply {
            scaleType = android.widget.ImageView.ScaleType.CENTER_CROP
        }
        private val overlay = View(context).apply {
            isVisible = false
            setBackgroundColor(0x66000000)
        }
        private val countLabel = android.widget.TextView(context).apply {
            isVisible = false
            gravity = Gravity.CENTER
            setTextColor(Color.WHITE)
            setTextSize(0, resources.getDimension(DimenIds.imageGridCountTextSize))
            setTypeface(typeface, android.graphics.Typeface.BOLD)
        }
        private val placeholderIcon = AppCompatImageView(context).apply {
            setImageResource(DrawableIds.icImageGridVideo)
            scaleType = android.widget.ImageView.ScaleType.CENTER
            isVisible = false
        }
        private var index: Int = 0

        init {
            background = android.graphics.drawable.GradientDrawable().apply {
                setColor(Color.TRANSPARENT)
                cornerRadius = resources.getDimension(DimenIds.imageGridCornerRadius)
            }
            // With the rounded GradientDrawable background, this clips the image to the rounded
            // corners.
            clipToOutline = true
            addView(imageView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
            addView(overlay, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
            addView(countLabel, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
            val iconSize = resources.getDimensionPixelSize(DimenIds.imageGridIconSize)
            addView(placeholderIcon, FrameLayout.LayoutParams(iconSize, iconSize, Gravity.CENTER))
            setOnClickListener {
                // The index is capped to the last index of sourceImages. When that list is empty,
                // lastIndex is -1 and the click does nothing.
                val safeIndex = index.coerceAtMost(sourceImages.lastIndex)
                if (safeIndex >= 0) {
                    onImageClick?.invoke(safeIndex, sourceImages)
                }
            }
        }

        fun bind(item: SocialImageItem, index: Int) {
            this.index = index
            imageView.loadCenterCrop(
                model = if (item.imageUrl.isNotBlank()) item.imageUrl else item.imageRes.takeIf { it != 0 },
                placeholder = DrawableIds.imagePlaceholder,
                error = DrawableIds.imagePlaceholder,
            )
            val isMore = item.remainCount > 0
            overlay.isVisible = isMore
            countLabel.isVisible = isMore
            countLabel.text = if (isMore) "+${item.remainCount}" else ""
            placeholderIcon.isVisible = item.isVideo
        }

        fun recycle() {
            // Clearing through Glide cancels any pending load, so a late result cannot land in a
            // hidden or re-bound cell.
            Glide.with(imageView).clear(imageView)
            imageView.setImageDrawable(null)
            overlay.isVisible = false
            countLabel.isVisible = false
            placeholderIcon.isVisible = false
        }
    }
}
