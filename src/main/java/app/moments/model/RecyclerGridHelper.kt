/*
 * Configures a RecyclerView as an image grid, forcing left-to-right layout and choosing two or
 * three columns by image count.
 */
package app.moments.model

import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * 根据图片数量动态设置 RecyclerView 的列数。
 * - 图片数量 <= 4：2 列
 * - 图片数量 > 4：3 列（九宫格）
 */
fun RecyclerView.setImageGridSpans(imageCount: Int) {
    val targetDirection = View.LAYOUT_DIRECTION_LTR

    // 强制使用从左到右的布局方向
    if (layoutDirection != targetDirection) {
        layoutDirection = targetDirection
    }

    // 确定列数
    val spanCount = if (imageCount <= 4) {
        2
    } else {
        3
    }

    val currentLayoutManager = layoutManager as? GridLayoutManager
    // A missing or non-grid manager is replaced. A grid manager is reused, and after a span change
    // its decorations are invalidated so spacing is recomputed.
    when {
        currentLayoutManager == null -> {
            layoutManager = GridLayoutManager(context, spanCount)
        }

        currentLayoutManager.spanCount != spanCount -> {
            currentLayoutManager.spanCount = spanCount
            invalidateItemDecorations()
        }
    }
}
