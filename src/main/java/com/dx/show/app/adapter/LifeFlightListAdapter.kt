/*
 * Shows a list of flight results, one row per FlightItemVO, and passes the tapped item to the
 * onFlightClick callback. The diff callback matches old and new rows by a fallback identity key.
 * Each FlightViewHolder fills every view on each bind, so a recycled row keeps nothing from an
 * earlier item. The summary, duration and time helpers turn raw fields into short display strings,
 * and each of them returns an empty string or "--:--" when data is missing.
 */
package com.dx.show.app.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import app.logging.setDebouncedClickListener
import com.dx.show.app.core.adapter.BaseDiffListAdapter
import com.dx.show.app.core.adapter.createDiffCallback
import com.dx.show.app.data.model.entities.FlightItemVO
import com.dx.show.databinding.ItemLifeFlightBinding
import app.flight.format.formatAircraftAndFlight
import app.flight.format.formatAircraftSimpleName
import app.flight.format.formatAirportTerminal
import app.flight.format.loadIconImage
import app.flight.format.resolveAircraftIcon
import app.resources.ResourceIds2
import java.text.DecimalFormat

/**
 * 航班列表适配器
 */
class LifeFlightListAdapter(private val onFlightClick: (FlightItemVO) -> Unit = {}) :
    BaseDiffListAdapter<FlightItemVO, LifeFlightListAdapter.FlightViewHolder>(
        createDiffCallback({ old: FlightItemVO, new: FlightItemVO ->
            val oldId = old.selectionNo.orEmpty().ifBlank { old.flightInfoId.orEmpty() }
                .ifBlank { "${old.flyNo.orEmpty()}_${old.depDatetime.orEmpty()}" }
            // The identity key is selectionNo, or flightInfoId if that is blank, or
            // "flyNo_depDatetime" if both are blank. Two rows with all three fields blank get the
            // key "_", so they count as the same item.
            val newId = new.selectionNo.orEmpty().ifBlank { new.flightInfoId.orEmpty() }
                .ifBlank { "${new.flyNo.orEmpty()}_${new.depDatetime.orEmpty()}" }
            // Only the identity key is compared here, so a row whose fields change under the same
            // key is matched to its old position.
            oldId == newId
        })
    ) {

    companion object {
        /**
         * "0.##" prints at most two decimals and drops trailing zeros, so 1200.0 becomes "1200"
         * and 99.5 becomes "99.5". The instance is shared by all holders, and they use it from the
         * main thread.
         */
        private val priceFormat = DecimalFormat("0.##")
        /**
         * This is used as a fallback that picks the first HH:MM-shaped run anywhere in the text.
         */
        private val timeRegex = Regex("\\d{2}:\\d{2}")
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FlightViewHolder {
        val binding = ItemLifeFlightBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return FlightViewHolder(binding, onFlightClick)
    }

    override fun onBindViewHolder(holder: FlightViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    class FlightViewHolder(
        private val binding: ItemLifeFlightBinding,
        private val onFlightClick: (FlightItemVO) -> Unit
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(item: FlightItemVO) {
            val contentDescriptionValue = item.formatAircraftSimpleName()
            // A blank name becomes null rather than an empty description.
            binding.ivAirlineBadge.contentDescription = contentDescriptionValue.ifBlank { null }

            binding.ivAirlineBadge.loadIconImage(item.resolveAircraftIcon())

            // statusText shows the departure time and subtitleText shows the arrival time.
            binding.statusText.text = extractTime(item.depDatetime)
            binding.subtitleText.text = extractTime(item.arrDatetime)

            // arrivalText shows the departure airport and titleText shows the arrival airport,
            // despite their names.
            binding.arrivalText.text = formatAirportTerminal(
                item.depName,
                item.depCode,
                item.depTerminal
            )
            binding.titleText.text = formatAirportTerminal(
                item.arrName,
                item.arrCode,
                item.arrTerminal
            )

            binding.timeText.text = buildSummary(item)
            // durationText holds the lowest sale price, with "¥--" when none is known.
            binding.durationText.text = item.minSalePrice?.let { "¥" + priceFormat.format(it.toDouble()) } ?: "¥--"

            // 不显示次要信息
            binding.tvCabinSummary.isVisible = false
            // The text is cleared as well as hidden, so a recycled row never carries old cabin
            // text.
            binding.tvCabinSummary.text = ""

            // The listener is set again on every bind so that it captures the item now shown, not
            // the one this holder showed before.
            binding.root.setDebouncedClickListener {
                onFlightClick(item)
            }
        }

        /**
         * Parts that are blank are dropped before joining, so no empty " |  | " gaps appear. For
         * example, a flight that is not shared and has no duration yields "flightNo | model".
         */
        private fun buildSummary(item: FlightItemVO): String {
            val context = binding.root.context
            val flightNo = item.formatAircraftAndFlight()
            // The code-share label appears only when isShare is exactly 1.
            val shareText = if (item.isShare == 1) context.getString(ResourceIds2.codeShare) else ""
            val modelText = item.model?.trim().orEmpty()
            val durationText = formatDuration(item.duration)
            return listOf(flightNo, shareText, modelText, durationText)
                .filter { it.isNotBlank() }
                .joinToString(" | ")
        }

        /**
         * 150 minutes gives hours 2 and mins 30, which uses the hours-and-minutes string. 120
         * gives hours only, and 45 gives minutes only. Null, zero or negative values give "",
         * which buildSummary then drops.
         */
        private fun formatDuration(minutes: Int?): String {
            val context = binding.root.context
            val value = minutes ?: return ""
            if (value <= 0) return ""
            val hours = value / 60
            val mins = value % 60
            return when {
                hours > 0 && mins > 0 -> context.getString(ResourceIds2.durationHoursMinutes, hours, mins)
                hours > 0 -> context.getString(ResourceIds2.durationHours, hours)
                else -> context.getString(ResourceIds2.durationMinutes, mins)
            }
        }

        /**
         * This returns the HH:MM part of a date-time text, or "--:--" when none can be found.
         */
        private fun extractTime(text: String?): String {
            val source = (text ?: "").trim()
            // For a "yyyy-MM-dd HH:mm" or ISO "…THH:mm" text, the separator sits at index 10, so
            // characters 11 to 15 give "HH:mm". Shorter texts skip this step.
            if (source.length >= 16) {
                val index = source.indexOfFirst { it == 'T' || it == ' ' }
                if (index >= 0 && source.length >= index + 6) {
                    return source.substring(index + 1, index + 6)
                }
            }
            // Texts that are short or have no separator fall through to the regex, which finds the
            // first two-digit:two-digit run.
            return timeRegex.find(source)?.value ?: "--:--"
        }
    }
}
