/*
 * Binds live shopping orders into list rows whose status text, colour, amount line and visible
 * views all depend on whether the status is PENDING. Items come from the diff-based base adapter
 * built from OrderDiffCallback. onBindViewHolder rewrites every field on each bind, so a recycled
 * row keeps nothing from its previous order.
 */
package com.dx.show.app.adapter

import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.model.OrderStatus
import app.resources.ResourceIds
import androidx.recyclerview.widget.RecyclerView
import com.dx.show.app.core.adapter.BaseDiffListAdapter
import com.dx.show.app.core.adapter.createDiffCallback
import com.dx.show.app.model.LiveShoppingOrder
import com.dx.show.databinding.ItemLiveOrderBinding
import com.dx.show.ui.widgets.bindProductRow

class LiveOrderAdapter : BaseDiffListAdapter<LiveShoppingOrder, LiveOrderAdapter.Holder>(
    createDiffCallback(OrderDiffCallback)
) {
    class Holder(val binding: ItemLiveOrderBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val binding = ItemLiveOrderBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return Holder(binding)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = getItem(position)
        val isPending = item.status == OrderStatus.PENDING
        val binding = holder.binding
        binding.productBinding.bindProductRow(item.product, item.quantity)
        binding.firstText.text = item.orderTime
        binding.secondText.setText(
            if (isPending) ResourceIds.orderStatusPending else ResourceIds.orderStatusPaid
        )
        // Both colours are ARGB literals too large for Int, so Kotlin types them as Long, and
        // toInt keeps the same bits for setTextColor.
        binding.secondText.setTextColor(if (isPending) 0xFFFF3D00.toInt() else 0xFF999999.toInt())
        binding.productBinding.nameText.setTypeface(null, Typeface.BOLD)

        // Pending orders show the amount due and other orders show the amount paid. amount must be
        // text, since its length places the span below.
        val amount = if (isPending) item.amount else item.paidAmount
        val template = binding.root.context.getString(
            if (isPending) ResourceIds.orderAmountPendingFormat else ResourceIds.orderPaidAmountFormat, amount
        )
        // The formatted text ends with the amount, which is shown in bold
        binding.thirdText.text = SpannableString(template).apply {
            // The bold span covers the last amount.length characters, which lines up only if the
            // format puts the amount last: "Paid 12.50" (10 chars) with "12.50" bolds indices 5 to
            // 10.
            setSpan(
                StyleSpan(Typeface.BOLD), template.length - amount.length,
                template.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }

        // All three visibilities are set on every bind: the fourth and fifth views show only for
        // pending orders and the sixth only otherwise.
        binding.fourthText.setVisibility(if (isPending) View.VISIBLE else View.GONE)
        binding.fifthText.setVisibility(if (isPending) View.VISIBLE else View.GONE)
        binding.sixthText.setVisibility(if (isPending) View.GONE else View.VISIBLE)
    }
}
