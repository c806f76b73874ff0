/*
 * Lists the bookable cabin fares of a flight, each row showing a price, a bulleted list of notes
 * and an order button that hands the cabin to the constructor callback. bind fills the row and
 * gets its note lines from buildNotes, which in turn uses formatCabin and formatDiscount for the
 * optional cabin and discount lines. Each note gets its own BulletSpan, and the numbers are
 * shortened through formatDecimal or the shared DecimalFormat.
 */
package com.dx.show.app.adapter

import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.BulletSpan
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dx.show.app.core.adapter.BaseDiffListAdapter
import com.dx.show.app.core.adapter.diffCallback
import com.dx.show.app.data.model.entities.FlightCabinVO
import com.dx.show.databinding.ItemLifeFlightDetailCabinBinding
import app.flight.format.effectivePrice
import app.flight.format.formatDecimal
import app.resources.DimenIds
import app.logging.setDebouncedClickListener
import app.resources.StringIds
import java.text.DecimalFormat
import java.util.Locale

class LifeFlightDetailCabinAdapter(
    private val onOrderClick: (FlightCabinVO) -> Unit
) : BaseDiffListAdapter<FlightCabinVO, LifeFlightDetailCabinAdapter.CabinViewHolder>(
    // Items are identified by price info id, then price param, then cabin and price.
    diffCallback({ oldItem, newItem ->
        oldItem.priceInfoId.orEmpty().ifBlank { oldItem.priceParam.orEmpty() }
            .ifBlank { "${oldItem.cabin.orEmpty()}_${oldItem.effectivePrice()}" } ==
            newItem.priceInfoId.orEmpty().ifBlank { newItem.priceParam.orEmpty() }
                .ifBlank { "${newItem.cabin.orEmpty()}_${newItem.effectivePrice()}" }
    })
) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CabinViewHolder {
        val binding = ItemLifeFlightDetailCabinBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return CabinViewHolder(binding, onOrderClick)
    }

    override fun onBindViewHolder(holder: CabinViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    class CabinViewHolder(
        private val binding: ItemLifeFlightDetailCabinBinding,
        private val onOrderClick: (FlightCabinVO) -> Unit
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(cabin: FlightCabinVO) {
            val context = binding.root.context
            val price = cabin.effectivePrice()
            // A fare without an effective price still renders, showing "¥--" instead of an amount.
            binding.tvPrice.text = price?.let { "¥${it.toDouble().formatDecimal()}" } ?: "¥--"

            // Pixel gap between each bullet and its note text.
            val noteGap = context.resources.getDimensionPixelSize(DimenIds.bulletGap)
            binding.tvNotes.text = SpannableStringBuilder().apply {
                buildNotes(cabin).forEach { note ->
                    if (length > 0) append("\n")
                    val start = length
                    append(note)
                    setSpan(BulletSpan(noteGap), start, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }
            binding.tvOrder.text = context.getString(StringIds.orderButton)
            binding.tvOrder.setDebouncedClickListener { onOrderClick(cabin) }
        }

        fun buildNotes(cabin: FlightCabinVO): List<String> {
            val context = binding.root.context
            // Notes come out in a fixed order: baggage, cabin, discount, standard note, refund.
            // distinct then drops repeats, such as a baggage text that equals another line.
            return buildList {
                // A missing or blank baggage rule falls back to the default baggage string, so
                // this line is always present.
                add(cabin.consignBaggageRule?.txt?.takeIf { it.isNotBlank() } ?: context.getString(
                    StringIds.baggageRuleDefault
                ))
                val cabinText = formatCabin(cabin)
                if (cabinText.isNotBlank()) add(cabinText)
                val discountText = formatDiscount(cabin)
                if (discountText.isNotBlank()) add(discountText)
                add(context.getString(StringIds.cabinStandardNote))
                // Only a fee above zero is shown; null, zero or negative fees all give the default
                // refund text.
                val refund = cabin.minRefundFee?.takeIf { it.toDouble() > 0.0 }
                add(refund?.let { context.getString(StringIds.minRefundFeeFormat, it.toDouble().formatDecimal()) }
                    ?: context.getString(StringIds.refundFeeDefault))
            }.distinct()
        }

        fun formatCabin(cabin: FlightCabinVO): String {
            val context = binding.root.context
            // Locale.US keeps the uppercasing independent of the device locale.
            val code = cabin.cabin.orEmpty().trim().uppercase(Locale.US)
            return when {
                code.isBlank() -> ""
                // A code that already contains 舱 or 艙 is shown as it stands rather than being
                // wrapped in cabinFormat.
                code.contains("舱") || code.contains("艙") -> code
                else -> context.getString(StringIds.cabinFormat, code)
            }
        }

        fun formatDiscount(cabin: FlightCabinVO): String {
            val context = binding.root.context
            val discount = cabin.discount ?: return ""
            if (discount <= 0.0) return ""
            // Normalize the discount to a ten-point scale.
            val displayValue = when {
                // Worked values: 0.85 becomes 8.5, 7.5 stays 7.5, and 85 becomes 8.5; exactly 1.0
                // becomes 10.
                discount <= 1.0 -> discount * 10.0
                discount <= 10.0 -> discount
                else -> discount / 10.0
            }
            return context.getString(StringIds.discountFormat, priceFormat.format(displayValue))
        }

        companion object {
            /**
             * Keeps at most one fraction digit and drops a trailing zero, so 8.5 prints as 8.5 and
             * 9.0 as 9.
             */
            private val priceFormat = DecimalFormat("0.#")
        }
    }
}
