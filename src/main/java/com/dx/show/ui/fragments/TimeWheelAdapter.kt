/*
 * Supplies the rows of a wheel picker. Each row is a centred TextView with a fixed height, and it
 * shows a WheelItem's text. setItems swaps the whole list and redraws every row. getItem and
 * indexOfValue map positions to items and values back to positions. A click reports the item's
 * value, not its position.
 */
package com.dx.show.ui.fragments

import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.ui.common.WheelItem
import app.resources.ColorIds
import app.resources.DimenIds

class TimeWheelAdapter : RecyclerView.Adapter<TimeWheelAdapter.WheelViewHolder>() {
    private var items: List<WheelItem> = emptyList()
    /**
     * Read when a row is bound, so changing it affects only rows bound afterwards.
     */
    private var onItemClick: ((Int) -> Unit)? = null

    fun setOnItemClickListener(listener: ((Int) -> Unit)?) {
        this.onItemClick = listener
    }

    fun setItems(data: List<WheelItem>) {
        items = data
        notifyDataSetChanged()
    }

    fun getItem(position: Int): WheelItem? {
        // Returns null for an out-of-range position instead of throwing.
        return items.getOrNull(position)
    }

    /**
     * Gives -1 for null or no match, and the first index on duplicates. For example, values [0,
     * 15, 30] and 30 give 2.
     */
    fun indexOfValue(value: Int?): Int {
        if (value == null) {
            return -1
        }
        return items.indexOfFirst { it.value == value }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WheelViewHolder {
        val textView = TextView(parent.context).apply {
            // Every row gets the same height from wheelItemHeight.
            layoutParams = RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                parent.resources.getDimensionPixelSize(DimenIds.wheelItemHeight)
            )
            gravity = Gravity.CENTER
            includeFontPadding = false
        }
        return WheelViewHolder(textView)
    }

    override fun onBindViewHolder(holder: WheelViewHolder, position: Int) {
        holder.bind(items[position], onItemClick)
    }

    override fun getItemCount(): Int = items.size

    class WheelViewHolder(private val textView: TextView) : RecyclerView.ViewHolder(textView) {
        fun bind(item: WheelItem, onItemClick: ((Int) -> Unit)?) {
            textView.text = item.text
            // getDimension returns pixels, so the size is set in COMPLEX_UNIT_PX to avoid scaling
            // it twice.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.resources.getDimension(DimenIds.wheelTextSize))
            textView.setTextColor(ContextCompat.getColor(textView.context, ColorIds.wheelTextColor))
            textView.setOnClickListener { onItemClick?.invoke(item.value) }
        }
    }
}
