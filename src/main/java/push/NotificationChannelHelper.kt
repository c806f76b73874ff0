/*
 * Creates the app's chat and interaction notification channels on Android 8.0 and later, then
 * removes obsolete ones. setupNotificationChannels passes the chat id to NotificationFeature
 * before anything else, builds both channels, and lowers their importance when isHuaweiDevice
 * matches. It then calls cleanupObsoleteChannels, which logs any exception and does not rethrow
 * it.
 */
package push

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import com.dx.show.R
import app.logging.CrashLogger
import com.tencent.qcloud.tuikit.tuicallkit.manager.feature.NotificationFeature

object NotificationChannelHelper {
    fun setupNotificationChannels(
        context: Context,
        chatChannelId: String,
        legacyChannelIds: Set<String>
    ) {
        // This runs before the SDK check, so it happens on every Android version.
        NotificationFeature.setChannelId(chatChannelId)

        // Notification channels exist only from API 26; below that, nothing else is done.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return
        }

        // If the service is unavailable, no channels are created and cleanup is skipped.
        val manager = context.getSystemService(NotificationManager::class.java) ?: return
        val huawei = isHuaweiDevice()

        val chatChannel = NotificationChannel(
            chatChannelId,
            context.getString(R.string.chat_channel_name),
            if (huawei) NotificationManager.IMPORTANCE_DEFAULT else NotificationManager.IMPORTANCE_HIGH
        ).apply {
            enableLights(true)
            enableVibration(true)
            setShowBadge(true)
            // Public visibility shows the full notification content on the lock screen.
            lockscreenVisibility = Notification.VISIBILITY_PUBLIC
        }

        // This fixed id is also excluded from cleanup, so the channel is never deleted there.
        val interactionChannel = NotificationChannel(
            "tim_push_interaction",
            context.getString(R.string.interaction_channel_name),
            if (huawei) NotificationManager.IMPORTANCE_MIN else NotificationManager.IMPORTANCE_LOW
        ).apply {
            // A null sound makes this channel silent.
            setSound(null, null)
            enableVibration(false)
            setShowBadge(true)
        }

        manager.createNotificationChannels(listOf(chatChannel, interactionChannel))
        // Cleanup runs after creation, and it subtracts both current ids from the candidates.
        cleanupObsoleteChannels(manager, chatChannelId, legacyChannelIds)
    }

    // Honor devices report Huawei as manufacturer but are not treated as Huawei.
    fun isHuaweiDevice(
        brand: String = Build.BRAND,
        manufacturer: String = Build.MANUFACTURER
    ): Boolean {
        // The brand check runs first and returns before the manufacturer is considered. For
        // example, brand "foo" with manufacturer "HUAWEI" gives true.
        if (brand.equals("honor", ignoreCase = true)) {
            return false
        }
        return brand.equals("huawei", ignoreCase = true) ||
            manufacturer.equals("huawei", ignoreCase = true)
    }

    // Removes legacy channels that have no active notifications, and the call kit group once it is empty.
    private fun cleanupObsoleteChannels(
        manager: NotificationManager,
        chatChannelId: String,
        legacyChannelIds: Set<String>
    ) {
        try {
            // A channel that still has a posted notification is never deleted.
            val activeChannelIds = manager.activeNotifications
                .map { it.notification.channelId }
                .toSet()
            // Example: chat id "chat" with legacy {"old", "chat"} gives the candidates {"old",
            // "CallKitChannelId"}.
            val toCheck = legacyChannelIds +
                "CallKitChannelId" -
                chatChannelId -
                "tim_push_interaction"

            toCheck
                .filter { it !in activeChannelIds }
                .forEach { channelId ->
                    if (channelId != "CallKitChannelId") {
                        val channel = manager.getNotificationChannel(channelId)
                        // Other candidates are deleted only if their current name equals this
                        // exact literal. A channel that does not exist has a null name, so it is
                        // skipped.
                        if (channel?.name != "IM\u6d88\u606f") {
                            return@forEach
                        }
                    }
                    // The call kit channel reaches this line whenever it has no active
                    // notification, whatever its name.
                    manager.deleteNotificationChannel(channelId)
                }

            // This is queried after the deletions, so the group is removed only if none of the
            // remaining channels belong to it.
            val hasCallKitChannel = manager.notificationChannels.any { channel ->
                channel.group == "callKitChannelGroupId"
            }
            if (!hasCallKitChannel) {
                manager.deleteNotificationChannelGroup("callKitChannelGroupId")
            }
        } catch (exception: Exception) {
            CrashLogger.error(
                TAG,
                "Clean up unused notification channels failed",
                exception
            )
        }
    }

    private const val TAG = "TimPush"
}
