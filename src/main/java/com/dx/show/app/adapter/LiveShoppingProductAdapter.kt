/*
 * Lists live shopping products with a cover, title, price and optional sold count, and calls
 * onProductClick when a row or its secondary price view is tapped. The base adapter diffs items by
 * id through ProductDiffCallback, and onBindViewHolder resets every view for the item it is given.
 */
package com.dx.show.app.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.logging.setDebouncedClickListener as debouncedClick
import app.resources.DrawableIds
import app.resources.ResourceIds
import com.bumptech.glide.Glide
import com.dx.show.app.core.adapter.BaseDiffListAdapter
import com.dx.show.app.core.adapter.createDiffCallback
import com.dx.show.app.model.LiveShoppingProduct
import com.dx.show.databinding.ItemLiveShoppingProductBinding

class LiveShoppingProductAdapter(
    private val onProductClick: (LiveShoppingProduct) -> Unit
) : BaseDiffListAdapter<LiveShoppingProduct, LiveShoppingProductAdapter.Holder>(
    createDiffCallback(ProductDiffCallback)
) {
    class Holder(val binding: ItemLiveShoppingProductBinding) :
        RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val binding = ItemLiveShoppingProductBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return Holder(binding)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = getItem(position)
        holder.binding.apply {
            // A blank cover URL becomes null, and with no error drawable set the placeholder stays
            // shown.
            Glide.with(coverImageView)
                .load(item.coverUrl.takeIf { it.isNotBlank() })
                .placeholder(DrawableIds.coverPlaceholder)
                .centerCrop()
                .into(coverImageView)
            titleTextView.text = item.title
            priceTextView.text = item.price
            statusTextView.apply {
                // With a null soldCount the view is hidden and its text is cleared, so a recycled
                // row shows no stale count.
                visibility = if (item.soldCount != null) View.VISIBLE else View.GONE
                text = item.soldCount?.let { sc ->
                    root.context.getString(ResourceIds.productSoldCount, sc.toLong())
                }
            }
            // Both the root and the secondary price view report the same item, and both listeners
            // are replaced on each bind.
            root.debouncedClick { onProductClick(item) }
            secondaryPriceTextView.debouncedClick { onProductClick(item) }
        }
    }
}
