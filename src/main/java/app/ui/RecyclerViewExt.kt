/*
 * Sets a RecyclerView's layout manager to Flexbox, laying items in rows from the start edge, and
 * returns the view for chaining.
 */
package app.ui

import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent

/**
 * 将 RecyclerView 设置为横向（ROW）、起始对齐的 FlexboxLayoutManager。
 *
 * 返回自身以便链式调用。
 */
fun RecyclerView.applyFlexboxLayout(): RecyclerView = apply {
    // Each call creates a new manager that replaces any earlier one.
    val layoutManager = FlexboxLayoutManager(context).apply {
        flexDirection = FlexDirection.ROW
        justifyContent = JustifyContent.FLEX_START
    }
    this.layoutManager = layoutManager
}
