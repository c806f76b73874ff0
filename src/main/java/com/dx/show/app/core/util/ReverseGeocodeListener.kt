/*
 * Handles the asynchronous reply for one reverse-geocode request. Each call to onRegeocodeSearched
 * ends in exactly one callback: the formatted address, or null when the code is not 1000 or the
 * address is empty.
 */
package com.dx.show.app.core.util

import com.amap.api.services.geocoder.GeocodeResult
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeResult
import app.logging.CrashLogger

/**
 * Each instance is bound to one request's cache key and callback.
 */
class ReverseGeocodeListener(
    private val callback: (String?) -> Unit,
    private val geocoder: AmapReverseGeocoder,
    private val cacheKey: String
) : GeocodeSearch.OnGeocodeSearchListener {
    // ---- 反地理编码回调：地址解析结果处理 ----
    override fun onRegeocodeSearched(
        result: RegeocodeResult?,
        rCode: Int
    ) {
        if (rCode != 1000) {
            CrashLogger.warn("AmapReverseGeocode", "Reverse geocode request failed, code=$rCode")
            callback(null)
            return
        }
        val regeocodeAddress = result?.regeocodeAddress
        // A missing result or missing address becomes "" through orEmpty, so it falls into the
        // blank check below.
        val address = if (result != null && regeocodeAddress != null) {
            geocoder.formatRegeocodeAddress(regeocodeAddress)
        } else {
            null
        }.orEmpty()

        if (address.isBlank()) {
            CrashLogger.warn("AmapReverseGeocode", "Reverse geocode result is empty")
            callback(null)
            return
        }

        // Only non-blank addresses are cached, so a failed coordinate is queried again on the next
        // call.
        AmapReverseGeocoder.cache[cacheKey] = address
        callback(address)
    }

    // ---- 地理编码回调（未使用，仅满足接口）----
    override fun onGeocodeSearched(
        result: GeocodeResult?,
        rCode: Int
    ) = Unit
}
