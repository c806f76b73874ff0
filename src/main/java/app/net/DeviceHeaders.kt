package app.net

import com.dx.show.app.data.repository.AuthSessionManager

/** The device id header, and the session's Blade-Auth header when the call needs the user's token. */
object DeviceHeaders {
    fun buildHeaders(deviceId: String?, needToken: Boolean): Map<String, String> = buildMap {
        if (!deviceId.isNullOrBlank()) put("X-DeviceId", deviceId)
        if (needToken) AuthSessionManager.currentAuthorizationHeader()?.let { put("Blade-Auth", it) }
    }
}
