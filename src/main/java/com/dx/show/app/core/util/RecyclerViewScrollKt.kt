/*
 * Scrolls the outer list so the target comment sits at the top. On the next pre-draw it asks the
 * parents to bring the comment fully on screen, or the reply inside its nested reply list.
 */
package com.dx.show.app.core.util

import android.graphics.Rect
import androidx.core.view.OneShotPreDrawListener
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.resources.ResourceIds

/**
 * 在RecyclerView上滚动到目标位置，并让目标条目（或其内部回复列表中的条目）显示在屏幕上。
 */
fun RecyclerView.scrollAndHighlight(target: CommentLoadAction.PendingScrollTarget) {
  val layoutManager = this.layoutManager
  // Other layout managers get no scroll, but the pre-draw step still runs.
  if (layoutManager is LinearLayoutManager) layoutManager.scrollToPositionWithOffset(target.commentPosition, 0)
  OneShotPreDrawListener.add(this) {
    val holder = findViewHolderForAdapterPosition(target.commentPosition)
    val itemView = holder?.itemView
    // If the target row is still not laid out after the scroll, nothing further happens.
    if (itemView == null) return@add
    val inner = itemView.findViewById<RecyclerView?>(ResourceIds.replyList)
    val replyIdx = target.replyPosition
    if (inner == null || replyIdx == null) {
      itemView.requestRectangleOnScreen(Rect(0, 0, itemView.width, itemView.height), true)
    } else {
      // 内部列表布局完成后再定位回复条目，找不到时退回外层条目
      OneShotPreDrawListener.add(inner) {
        val innerHolder = inner.findViewHolderForAdapterPosition(replyIdx)
        val single = innerHolder?.itemView ?: itemView
        single.requestRectangleOnScreen(Rect(0, 0, single.width, single.height), true)
      }
      // Forces a layout pass on the nested list ahead of its pre-draw listener.
      inner.requestLayout()
    }
  }
}
