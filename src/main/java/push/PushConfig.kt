/*
 * Fills in the offline push settings of a Tencent IM message and sets up notification channels.
 * configurePush writes fixed per-platform categories and channel ids, optional image fields and a
 * JSON vendor parameter map onto the push info. subscribeTopics hands the resolved channel and a
 * set of other channel ids to NotificationChannelHelper. resolveChannelId maps the build flavor,
 * or the device brand and manufacturer, to one channel id. The channel getters are shared by both
 * paths, so both use the same ids.
 */
package push

import android.content.Context
import android.os.Build
import com.google.gson.Gson
import com.tencent.imsdk.v2.V2TIMOfflinePushInfo
import java.util.Locale

internal object PushConfig {
    val instance: PushConfig
        get() = this


    fun configurePush(
        pushInfo: V2TIMOfflinePushInfo,
        title: String,
        desc: String,
        senderAvatar: String,
    ) {
        // iOS
        pushInfo.setIOSPushType(0)
        pushInfo.setIOSSound("default")
        pushInfo.setIgnoreIOSBadge(false)

        // Vendor-specific routing
        pushInfo.setAndroidHuaWeiCategory("IM")
        pushInfo.setHarmonyCategory("IM")
        pushInfo.setAndroidHonorImportance("NORMAL")
        pushInfo.setAndroidXiaoMiChannelID(getXiaomiChannelId())
        pushInfo.setAndroidOPPOChannelID(getOppoChannelId())
        pushInfo.setAndroidOPPONotifyLevel(4 shl 2)
        pushInfo.setAndroidVIVOCategory("IM")
        pushInfo.setAndroidMeizuNotifyType(1)
        pushInfo.setAndroidFCMChannelID(getFcmChannelId())

        senderAvatar.trim().takeIf { it.startsWith("https://", ignoreCase = true) }?.let { icon ->
            pushInfo.setAndroidHuaWeiImage(icon)
            pushInfo.setAndroidHonorImage(icon)
        }

        val vendorParams = linkedMapOf<String, Any>(
            "vivoNotifyType" to 4,
            "fcmPriority" to "high",
        )
        // Optional per-message vendor overrides (OPPO template params require templateId)
        val oppoTemplateId = ""
        if (oppoTemplateId.isNotBlank()) {
            val titleParam = mapOf("title" to title)
            val descParam = mapOf("desc" to desc)
            vendorParams["oppoTemplateId"] = oppoTemplateId
            vendorParams["oppoTitleParam"] = gson.toJson(titleParam)
            vendorParams["oppoContentParam"] = gson.toJson(descParam)
        }
        // The map is serialized with Gson into the JSON string the SDK takes for vendor
        // parameters, keeping insertion order.
        pushInfo.setVendorParams(gson.toJson(vendorParams))
    }

    fun subscribeTopics(context: Context) {
        // This set gathers the default channel and the per-platform channel ids so they can be
        // passed next to the resolved channel.
        val legacyChannels = buildSet {
            add("tim_push_online")
            add(getXiaomiChannelId())
            add(getOppoChannelId())
            add(getFcmChannelId())
        }
        NotificationChannelHelper.setupNotificationChannels(
            context,
            resolveChannelId(),
            legacyChannels,
        )
    }

    fun getFcmChannelId(): String = "fcm_push_channel"

    /**
     * The literal is never blank, so this always returns "IM".
     */
    fun getOppoChannelId(): String = "IM".takeIf { it.isNotBlank() } ?: "tuikit"

    fun getXiaomiChannelId(): String = "150815"

    fun resolveChannelId(
        flavor: String = "yingyongbao",
        brand: String = Build.BRAND,
        manufacturer: String = Build.MANUFACTURER,
    ): String {
        // For the official and yingyongbao flavors, the key is the first of brand or manufacturer
        // that, trimmed and lowercased, is in the known set. Other flavors use the flavor string
        // itself.
        return when (
            if (flavor == "official" || flavor == "yingyongbao") {
                listOf(brand, manufacturer)
                    .map { it.trim().lowercase(Locale.ROOT) }
                    .firstOrNull {
                        it in setOf(
                            "huawei",
                            "honor",
                            "xiaomi",
                            "redmi",
                            "poco",
                            "oppo",
                            "oneplus",
                            "realme",
                            "vivo",
                            "iqoo",
                            "meizu",
                            "samsung",
                        )
                    }
            } else {
                flavor
            }
        ) {
            "huawei" -> "tim_push_online"
            "honor" -> "tim_push_online"
            "xiaomi" -> "tim_push_online"
            "oppo", "oneplus", "realme" -> getOppoChannelId()
            "vivo" -> "tim_push_online"
            "meizu" -> "tim_push_online"
            "fcm", "samsung" -> if (flavor == "official" || flavor == "yingyongbao") "tim_push_online" else getFcmChannelId()
            else -> "tim_push_online"
        }
    }

    private val gson = Gson()
}
