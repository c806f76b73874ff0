/*
 * Renders a list of date tabs, each showing date, hint and price text, and passes a tapped tab's
 * item to the constructor callback. The adapter keeps no selection state of its own. Each bind
 * derives the row's background and text colours from the item's selected flag, so a change of
 * selection reaches the screen only through a newly submitted list.
 */
package com.dx.show.app.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.dx.show.app.core.adapter.BaseDiffListAdapter
import com.dx.show.app.core.adapter.diffCallback
import com.dx.show.databinding.ItemLifeFlightDateTabBinding
import app.moments.model.LifeFlightDateTabItem
import app.resources.ColorIds
import app.resources.DrawableIds
import app.logging.setDebouncedClickListener

class LifeFlightDateAdapter(
    private val onDateClick: (LifeFlightDateTabItem) -> Unit
) : BaseDiffListAdapter<LifeFlightDateTabItem, LifeFlightDateAdapter.DateViewHolder>(
    diffCallback({ oldItem, newItem ->
        oldItem.dateMillis == newItem.dateMillis
    })
) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DateViewHolder {
        val binding = ItemLifeFlightDateTabBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return DateViewHolder(binding, onDateClick)
    }

    override fun onBindViewHolder(holder: DateViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    class DateViewHolder(
        private val binding: ItemLifeFlightDateTabBinding,
        private val onDateClick: (LifeFlightDateTabItem) -> Unit
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(item: LifeFlightDateTabItem) {
            val context = binding.root.context
            val selected = item.selected
            val selectedTextColor = ContextCompat.getColor(context, ColorIds.tabSelectedText)
            val pricedTextColor = ContextCompat.getColor(context, ColorIds.tabPriceText)
            val normalTextColor = ContextCompat.getColor(context, ColorIds.tabNormalText)

            // Passing 0 clears the background, so a recycled holder that last showed a selected
            // tab does not keep the selected drawable.
            binding.viewBackground.setBackgroundResource(if (selected) DrawableIds.tabSelectedBackground else 0)
            binding.tvDate.text = item.dateText
            binding.tvHint.text = item.hintText
            binding.tvPrice.text = item.priceText

            // Every colour is set in both branches for the same recycling reason; price text uses
            // its own unselected colour, while date and hint share the normal one.
            binding.tvDate.setTextColor(if (selected) selectedTextColor else normalTextColor)
            binding.tvHint.setTextColor(if (selected) selectedTextColor else normalTextColor)
            binding.tvPrice.setTextColor(if (selected) selectedTextColor else pricedTextColor)

            // The listener is replaced on every bind so that it captures the current item, and a
            // recycled holder never reports the tab it showed before.
            binding.root.setDebouncedClickListener { onDateClick(item) }
        }
    }
}
