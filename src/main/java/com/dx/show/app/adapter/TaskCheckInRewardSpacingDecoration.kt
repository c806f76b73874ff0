package com.dx.show.app.adapter

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.resources.DimenIds

/**
 * Even gaps between the check-in reward items: the list's width left after the items is split
 * over the gaps between them (TaskCenterFragment gives the remainder to the list's margins).
 */
class TaskCheckInRewardSpacingDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val itemCount = parent.adapter?.itemCount ?: return
        if (itemCount < 2 || parent.getChildAdapterPosition(view) <= 0) return
        val itemWidth = parent.resources.getDimensionPixelSize(DimenIds.checkInItemWidth)
        val contentWidth = parent.width - parent.paddingLeft - parent.paddingRight
        outRect.left = (contentWidth - itemWidth * itemCount).coerceAtLeast(0) / (itemCount - 1)
    }
}
