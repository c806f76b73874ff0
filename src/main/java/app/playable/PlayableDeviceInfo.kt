/*
 * Carries the device identity sent to the playable page, with OS version and model defaulting to
 * the running device's SDK level and model.
 */
package app.playable

import android.os.Build
import org.json.JSONObject

data class PlayableDeviceInfo(
    val channelUserId: String,
    val deviceId: String,
    val osVersion: String = Build.VERSION.SDK_INT.toString(),
    val model: String = Build.MODEL,
) {
    fun toJson(): JSONObject =
        JSONObject()
            .put("channelUserId", channelUserId)
            .put("os", 2)
            .put("osVersion", osVersion)
            .put("deviceid", deviceId)
            .put("userId", deviceId)
            .put("oaid", deviceId)
            .put("model", model)
}
