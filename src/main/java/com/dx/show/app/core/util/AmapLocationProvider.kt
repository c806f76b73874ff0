/*
 * Fetches one current location from the AMap SDK as a suspend call that returns null on timeout,
 * on SDK errors or when no place name is available. requestLocation switches to the main
 * dispatcher and bounds requestLocationOnce with a 12-second timeout. requestLocationOnce creates
 * a client and registers a listener that converts the fix and resumes the coroutine. The client is
 * torn down from the listener, from the exception handler or on cancellation. The locationClient
 * variable is shared by those paths and is set to null after teardown, so any later stop or
 * destroy call is skipped.
 */
package com.dx.show.app.core.util

import android.content.Context
import app.logging.CrashLogger
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

internal object AmapLocationProvider {
    suspend fun requestLocation(context: Context): AmapCurrentLocation? = withContext(Dispatchers.Main.immediate) {
        // 区分超时与定位结果为空两种情况
        var completed = false
        // completed is set only if requestLocationOnce returns within 12_000 ms. On timeout the
        // inner coroutine is cancelled, which runs its invokeOnCancellation cleanup.
        val location = withTimeoutOrNull(LOCATION_TIMEOUT_MILLIS) {
            requestLocationOnce(context.applicationContext).also {
                completed = true
            }
        }
        if (!completed) {
            CrashLogger.warn(AMAP_TAG, "Current location request timed out")
        }
        location
    }

    private suspend fun requestLocationOnce(context: Context): AmapCurrentLocation? = suspendCancellableCoroutine { continuation ->
        var locationClient: AMapLocationClient? = null

        // Resumes only while the continuation is still active, so a callback arriving after
        // cancellation does not try to resume a finished continuation, which would throw.
        fun stopClientAndResume(result: AmapCurrentLocation?) {
            locationClient?.stopLocation()
            locationClient?.onDestroy()
            locationClient = null
            if (continuation.isActive) {
                continuation.resume(result)
            }
        }

        try {
            // Marks the privacy notice as shown and agreed on every request, before the client is
            // constructed.
            AMapLocationClient.updatePrivacyShow(context, true, true)
            AMapLocationClient.updatePrivacyAgree(context, true)

            val client = AMapLocationClient(context)
            locationClient = client
            client.apply {
                setLocationListener(
                    AMapLocationListener { aMapLocation ->
                        val location = aMapLocation?.toLocationInfo()
                        // Checks run in order: no event, then an SDK error code, then a fix with
                        // no usable city, district or province. Each case logs once, and every
                        // path then resumes through stopClientAndResume.
                        if (aMapLocation == null) {
                            CrashLogger.warn(AMAP_TAG, "Current location request failed, code=unknown")
                        } else if (aMapLocation.errorCode != AMapLocation.LOCATION_SUCCESS) {
                            CrashLogger.warn(
                                tag = AMAP_TAG,
                                message = "Current location request failed, code=${aMapLocation.errorCode}",
                            )
                        } else if (location == null) {
                            CrashLogger.warn(AMAP_TAG, "Current location result is incomplete")
                        }
                        stopClientAndResume(location)
                    },
                )
                setLocationOption(
                    AMapLocationClientOption().apply {
                        setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy)
                        setNeedAddress(true)
                        // A single fix is requested, and the network timeout reuses the same
                        // 12-second limit as the outer timeout.
                        setOnceLocation(true)
                        setLocationCacheEnable(true)
                        setHttpTimeOut(LOCATION_TIMEOUT_MILLIS)
                    },
                )
                startLocation()
            }

            continuation.invokeOnCancellation {
                locationClient?.stopLocation()
                locationClient?.onDestroy()
                locationClient = null
            }
        } catch (cancellation: CancellationException) {
            throw cancellation
        } catch (error: Throwable) {
            // Out-of-memory errors are not logged but still resume with null.
            if (error !is OutOfMemoryError) {
                CrashLogger.error(AMAP_TAG, "Current location request failed", error)
            }
            stopClientAndResume(null)
        }
    }

    private fun AMapLocation.toLocationInfo(): AmapCurrentLocation? {
        if (errorCode != AMapLocation.LOCATION_SUCCESS) return null
        // Falls back from city to district to province, skipping blank values. For example, city
        // "" and district "D" give cityName "D". If all three are null or blank, the result is
        // null.
        val resolvedCity = city?.takeIf { it.isNotBlank() }
            ?: district?.takeIf { it.isNotBlank() }
            ?: province?.takeIf { it.isNotBlank() }
            ?: return null
        return AmapCurrentLocation(
            cityName = resolvedCity,
            district = district.orEmpty(),
            province = province.orEmpty(),
            latitude = latitude,
            longitude = longitude,
        )
    }

    private const val LOCATION_TIMEOUT_MILLIS = 12_000L
    private const val AMAP_TAG = "AmapCurrentLocation"
}
