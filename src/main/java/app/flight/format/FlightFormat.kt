/*
 * Turns flight-list and order-segment entities into display text: aircraft and flight labels,
 * cabin prices and names, short airport names, times of day and parsed dates. The cabin choice is
 * passed as a string, and only "business" selects business fields. Any other value falls back to
 * economy. The formatters and patterns at the top are shared by the functions below.
 */
package app.flight.format

import android.content.Context
import android.widget.ImageView
import app.logging.load
import app.logging.load as loadResource
import com.dx.show.R
import com.dx.show.app.data.model.entities.FlightCabinVO
import com.dx.show.app.data.model.entities.FlightItemVO
import com.dx.show.app.data.model.entities.FlightOrderSegmentVO
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Drops trailing zeros and keeps at most two decimals, so 12.0 prints as "12" and 12.5 as "12.5".
 */
private val decimalFormat = DecimalFormat("0.##")
private val timePattern = Regex("\\d{2}:\\d{2}")
/**
 * Captures the two Han characters just before an optional international marker and the airport
 * suffix, in simplified or traditional script.
 */
private val airportPattern = Regex("([\\u4e00-\\u9fa5]{2})(?:国际|國際)?(?:机场|機場)$")
/**
 * Tried in this order by parseDateToMillis. Fuller patterns come first because a successful parse
 * ignores trailing text, so trying the date-only pattern first would drop the time.
 */
private val dateFormats = listOf(
    "yyyy-MM-dd'T'HH:mm:ss",
    "yyyy-MM-dd HH:mm:ss",
    "yyyy-MM-dd'T'HH:mm",
    "yyyy-MM-dd HH:mm",
    "yyyy-MM-dd"
)

fun FlightItemVO.formatAircraftSimpleName(): String = acSimpleName.trimmedOrEmpty()

fun FlightItemVO.formatAircraftAndFlight(): String =
    listOf(formatAircraftSimpleName(), flyNo.orEmpty().trim())
        .filter { it.isNotBlank() }
        .joinToString("")

fun FlightItemVO.resolveAircraftIcon(): String {
    // A blank result is treated as having no icon by loadIconImage, which then shows the
    // placeholder.
    return acIcon.orEmpty().ifBlank { carrierAcIcon.orEmpty() }
}

fun FlightItemVO.getMinSalePrice(selectedCabin: String): Double? {
    val price = if (selectedCabin == "business") {
        businessMinSalePrice
    } else {
        economyMinSalePrice
    }
    // Zero or negative minimum prices become null, so callers treat them the same as a missing
    // price.
    return price?.takeIf { it > 0 }
}

fun FlightItemVO.sortedCabinsByPrice(selectedCabin: String): List<FlightCabinVO> {
    val cabins = if (selectedCabin == "business") businessCabins else economyCabins
    // Cabins without any positive price go last
    val priceOf: (FlightCabinVO) -> Double = { cabin ->
        cabin.effectivePrice() ?: Double.MAX_VALUE
    }
    // Cabins with equal prices are ordered by cabin code. A null code counts as empty, so it sorts
    // before any other code.
    return cabins.orEmpty().sortedWith(compareBy<FlightCabinVO> { priceOf(it) }.thenBy { it.cabin.orEmpty() })
}

/** First positive price among sale, list and settle price. */
fun FlightCabinVO.effectivePrice(): Double? =
    listOf(salePrice, price, settlePrice).firstOrNull { it != null && it > 0.0 }

fun FlightCabinVO.formatCabinName(context: Context, selectedCabin: String): String {
    val name = cabinLevel.orEmpty().trim().ifBlank { baseCabin.orEmpty().trim() }.ifBlank { cabin.orEmpty().trim() }
    if (name.isBlank()) {
        return when (selectedCabin) {
            "business" -> context.getString(R.string.cabin_business_default)
            else -> context.getString(R.string.cabin_economy_default)
        }
    }
    // Names containing a cabin character, or longer than two characters, are shown as they are. A
    // letter-only code such as "Y" gets the cabin label, while a code like "F1" is returned raw.
    if (name.contains("舱") || name.contains("艙") || name.length > 2) return name
    // Short letter codes such as "Y" or "F" get the cabin label format
    if (name.all { it.isLetter() }) {
        return context.getString(R.string.cabin_code_format, name)
    }
    return name
}

fun FlightOrderSegmentVO.formatAircraftName(): String {
    val name = acName.trimmedOrEmpty()
    return name.ifBlank { acCode.trimmedOrEmpty() }
}

fun FlightOrderSegmentVO.resolveSegmentAircraftIcon(): String {
    return acIcon.orEmpty().ifBlank { carrierAcIcon.orEmpty() }
}

fun String.shortAirportName(): String {
    val value = trim()
    if (value.isBlank()) return ""
    airportPattern.find(value)?.let { match ->
        return match.groupValues[1]
    }
    // Reached when the two-character pattern fails, for example with Latin names. This step strips
    // the Chinese airport suffix or a case-insensitive English "International Airport" or
    // "Airport" ending. If nothing is left, the trimmed original is returned.
    val cleaned = value
        .replace(Regex("(?:国际|國際)?(?:机场|機場)$"), "")
        .replace(Regex("(?i)\\s*(?:international\\s+)?airport$"), "")
        .trim()
    return if (cleaned.isBlank()) value else cleaned
}

fun String?.extractTimeOfDay(): String {
    val text = orEmpty().trim()
    // Text of 16 or more characters is read as a date-time. Its five characters after the first
    // 'T' or space are taken, so "…T08:30:00" gives "08:30". Otherwise the first HH:MM match is
    // returned, or "--:--" if there is none.
    if (text.length >= 16) {
        val separatorIndex = text.indexOfFirst { it == 'T' || it == ' ' }
        if (separatorIndex >= 0 && text.length >= separatorIndex + 6) {
            return text.substring(separatorIndex + 1, separatorIndex + 6)
        }
    }
    val match = timePattern.find(text)
    return match?.value ?: "--:--"
}

fun formatAirportTerminal(
    airportName: String?,
    airportCode: String?,
    terminal: String?
): String {
    val name = airportName.orEmpty().trim()
    val code = airportCode.orEmpty().trim()
    val display = if (name.isNotBlank()) name else code
    val terminalLabel = terminal.orEmpty().trim()
    // The terminal is appended with no separator.
    return display.shortAirportName() + terminalLabel
}

fun String?.parseDateToMillis(): Long? {
    val text = orEmpty().trim()
    if (text.isBlank()) return null
    for (pattern in dateFormats) {
        // A failed parse throws, and the exception is swallowed so the next pattern is tried. The
        // result is null if no pattern matches.
        runCatching {
            val formatter = SimpleDateFormat(pattern, Locale.US)
            formatter.parse(text)?.time
        }.getOrNull()?.let { return it }
    }
    return null
}

fun Double.formatDecimal(): String = decimalFormat.format(this)

fun ImageView.loadIconImage(iconUrl: String?) {
    val placeholder = R.drawable.ic_airline_placeholder
    val resolved = iconUrl.orEmpty()
    if (resolved.isBlank()) {
        this.loadResource(placeholder, placeholder, placeholder)
        return
    }
    // Clears the current image first, so a reused view does not keep showing its previous icon
    // while the new one loads.
    this.setImageDrawable(null)
    this.load(resolved, placeholder = placeholder)
}

private fun String?.trimmedOrEmpty(): String = orEmpty().trim()
