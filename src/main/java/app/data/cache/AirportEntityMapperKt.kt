/*
 * Converts an airport record into a row for the flight_airport cache, or returns null when no
 * usable key can be built. Each text field is trimmed, with null read as empty. Fallbacks then
 * pick a display name, a cache key and a city key. The sort fields and an uppercase search blob
 * are derived from those values.
 */
package app.data.cache

import com.dx.show.app.core.util.IndexLetterUtil
import com.dx.show.app.data.model.entities.AirportVO
import java.util.Locale

fun AirportVO.toFlightAirportEntity(
    fallbackRegionType: Int,
    syncedAt: Long
): FlightAirportEntity? {
    // Null fields become empty strings here, so later checks only test for blank and every stored
    // column gets a non-null value.
    val normalizedIataCode = iataCode.orEmpty().trim()
    val normalizedAirportNameCn = airportNameCn.orEmpty().trim()
    val normalizedAirportNameEn = airportNameEn.orEmpty().trim()
    val normalizedCityCode = cityCode.orEmpty().trim()
    val normalizedCityNameCn = cityNameCn.orEmpty().trim()
    val normalizedCityNameEn = cityNameEn.orEmpty().trim()
    val normalizedCountryCode = countryCode.orEmpty().trim()
    val normalizedCountryNameCn = countryNameCn.orEmpty().trim()
    val normalizedRegionTypeDesc = regionTypeDesc.orEmpty().trim()

    val resolvedCityName = normalizedCityNameCn.ifBlank { normalizedCityNameEn }
    val resolvedAirportName = normalizedAirportNameCn.ifBlank { normalizedAirportNameEn }
    // Example: with both city names blank, airport name "Pudong" and IATA "PVG", the result is
    // "Pudong". If every name is blank, "PVG" is shown.
    val displayName = when {
        resolvedCityName.isNotBlank() -> resolvedCityName
        resolvedAirportName.isNotBlank() -> resolvedAirportName
        else -> normalizedIataCode
    }

    // Falls back to a composite key when the IATA code is blank
    val cacheKey = if (normalizedIataCode.isNotBlank()) {
        normalizedIataCode
    } else {
        // With cityCode "SHA" and the other five parts blank, this gives "SHA_____". If all six
        // parts are blank, the key stays empty and the function returns null.
        listOf(
            normalizedCityCode,
            normalizedCityNameCn,
            normalizedCityNameEn,
            normalizedAirportNameCn,
            normalizedAirportNameEn,
            normalizedCountryCode
        ).takeIf { parts -> parts.any { it.isNotBlank() } }?.joinToString("_").orEmpty()
    }.takeIf { it.isNotBlank() } ?: return null

    // Without a city code the key is joined from country, city and display name, so "CN" with city
    // "Shanghai" gives "CN_Shanghai_Shanghai".
    val cityKey = normalizedCityCode.ifBlank {
        listOf(normalizedCountryCode, resolvedCityName, displayName).joinToString("_")
    }
    // This uses the same fallback chain as displayName, so the index letter and sort key follow
    // the name the user sees.
    val indexSource = resolvedCityName.ifBlank { resolvedAirportName.ifBlank { normalizedIataCode } }
    val sortLetter = IndexLetterUtil.getIndexLetter(indexSource)
    val sortKey = IndexLetterUtil.toSortKey(indexSource)
    // Blank parts still add separating spaces. Locale.ROOT keeps the uppercasing the same whatever
    // the device locale is.
    val searchText = listOf(
        normalizedIataCode,
        normalizedAirportNameCn,
        normalizedAirportNameEn,
        normalizedCityCode,
        normalizedCityNameCn,
        normalizedCityNameEn,
        normalizedCountryCode,
        normalizedCountryNameCn,
        displayName,
        sortKey
    ).joinToString(" ").uppercase(Locale.ROOT)

    // The region type comes from the caller, not from the record, and resultName repeats
    // displayName.
    return FlightAirportEntity(
        regionType = fallbackRegionType,
        cacheKey = cacheKey,
        iataCode = normalizedIataCode,
        airportNameCn = normalizedAirportNameCn,
        airportNameEn = normalizedAirportNameEn,
        cityCode = normalizedCityCode,
        cityNameCn = normalizedCityNameCn,
        cityNameEn = normalizedCityNameEn,
        countryCode = normalizedCountryCode,
        countryNameCn = normalizedCountryNameCn,
        regionTypeDesc = normalizedRegionTypeDesc,
        displayName = displayName,
        resultName = displayName,
        cityKey = cityKey,
        sortLetter = sortLetter,
        sortKey = sortKey,
        searchText = searchText,
        syncedAt = syncedAt
    )
}
