/*
 * Turns a latitude and longitude into a readable address with the AMap GeocodeSearch service and
 * hands the result, or null on failure, to a caller's callback. A lookup first checks the shared
 * cache. On a miss, a main-thread coroutine checks a config flag and then starts an asynchronous
 * query. ReverseGeocodeListener receives the reply, formats it with formatRegeocodeAddress and
 * stores successful addresses back into the cache.
 */
package com.dx.show.app.core.util

import android.content.Context
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeAddress
import com.amap.api.services.geocoder.RegeocodeQuery
import app.logging.CrashLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import java.util.Locale
import java.util.concurrent.CancellationException

object AmapReverseGeocoder {

    /** 按 "纬度,经度" 缓存已解析的地址 */
    internal val cache: LinkedHashMap<String, String> = LinkedHashMap()
    /**
     * SupervisorJob keeps one failed launch from cancelling the others, and Main.immediate skips a
     * redispatch when the caller is already on the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    fun reverseGeocode(
        context: Context,
        latitude: Double,
        longitude: Double,
        callback: (String?) -> Unit
    ) {
        // The key is rounded to six decimals with US formatting, so 31.2304161, 121.4737 becomes
        // "31.230416,121.473700" whatever the device locale.
        val key = toCacheKey(latitude, longitude)
        // A cache hit calls back synchronously before returning. A miss always answers later.
        cache[key]?.let {
            callback(it)
            return
        }

        scope.launch {
            try {
                // When this flag is true, no request is made and the caller receives null.
                if (AppParamConfigManager.isShowEnabled()) {
                    callback(null)
                    return@launch
                }

                requestReverseGeocode(context, latitude, longitude, key, callback)
            } catch (e: CancellationException) {
                // Cancellation is rethrown so the coroutine stops instead of reporting a null
                // address.
                throw e
            } catch (e: OutOfMemoryError) {
                // 内存不足时不记录日志，直接回调失败
                callback(null)
            } catch (throwable: Throwable) {
                CrashLogger.error(TAG, "Reverse geocode dispatch failed", throwable)
                callback(null)
            }
        }
    }

    private fun toCacheKey(latitude: Double, longitude: Double): String {
        return String.format(java.util.Locale.US, "%.6f,%.6f", latitude, longitude)
    }

    private fun requestReverseGeocode(
        context: Context,
        latitude: Double,
        longitude: Double,
        cacheKey: String,
        callback: (String?) -> Unit
    ) {
        // This only catches failures in building or starting the query. The actual result arrives
        // later through the listener.
        runCatching {
            GeocodeSearch(context.applicationContext).apply {
                setOnGeocodeSearchListener(
                    ReverseGeocodeListener(
                        callback = callback,
                        geocoder = this@AmapReverseGeocoder,
                        cacheKey = cacheKey
                    )
                )
                // The search uses a radius of 200 and the "autonavi" coordinate type.
                val query = RegeocodeQuery(
                    LatLonPoint(latitude, longitude),
                    200f,
                    "autonavi"
                ).apply {
                    setExtensions("base")
                }
                getFromLocationAsyn(query)
            }
        }.onFailure { throwable ->
            if (throwable is CancellationException) throw throwable
            // This follows the same rule as the dispatch path: out-of-memory is not logged, but
            // the caller still receives null.
            if (throwable !is OutOfMemoryError) {
                CrashLogger.error(TAG, "Reverse geocode request failed", throwable)
            }
            callback(null)
        }
    }

    /**
     * The formatted address wins when it is non-blank. Otherwise the non-blank city, district and
     * township are joined, so city "A", district null and township "B" gives "A·B". If all are
     * blank, the result is "", which the listener treats as a failure.
     */
    internal fun formatRegeocodeAddress(address: RegeocodeAddress): String {
        address.formatAddress?.takeIf { it.isNotBlank() }?.let { return it }

        val city = address.city?.takeIf { it.isNotBlank() }
        val district = address.district?.takeIf { it.isNotBlank() }
        val township = address.township?.takeIf { it.isNotBlank() }
        return listOfNotNull(city, district, township).joinToString("·")
    }

    private const val TAG = "AmapReverseGeocode"
}
