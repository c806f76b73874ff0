/*
 * Shows in-app notifications for online push messages and group member-join tips, but only while
 * at least one activity is started, and cancels them by message, by conversation or for the whole
 * account. Each incoming message starts a lazy coroutine on the main dispatcher. The coroutine is
 * stored in pendingNotifications before it starts. It checks the conversation's notification
 * setting and loads an avatar, then rechecks account, foreground state and owned conversations
 * before posting a notification tagged "tim_push:<key>" with id 1. messageKeys maps message IDs to
 * those keys for revocation, and ownerConversations blocks notifications for conversations an
 * owner has registered. startedActivityCount changes only through the lifecycle callbacks, and all
 * state is unsynchronized and shared between callers and coroutines.
 */
package push

import android.app.Activity
import android.app.Application
import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import androidx.annotation.MainThread
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import app.logging.CrashLogger
import app.model.ConversationType
import com.dx.show.R
import com.dx.show.app.core.util.MessageNotificationFilter
import com.dx.show.app.core.util.messageText
import com.dx.show.app.core.util.NotificationPermissionChecker
import com.dx.show.app.data.repository.AuthSessionManager
import com.dx.show.app.data.repository.GroupApplicationNotifier
import com.dx.show.app.data.repository.MessageRepository
import com.google.gson.Gson
import com.tencent.imsdk.v2.V2TIMConversation
import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.qcloud.tim.push.TIMPushMessage
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch

/**
 * 在线推送的前台通知策略。
 */
@MainThread
class PushNotifier(
    context: Context,
    mainDispatcher: CoroutineDispatcher = Dispatchers.Main.immediate,
    private val groupConversationLoader: suspend (String) -> V2TIMConversation? =
        { groupId -> MessageRepository.getConversation(ConversationType.GROUP, groupId) },
    private val currentUserId: () -> String = { AuthSessionManager.loginResult?.userId.orEmpty() },
    private val appPushEnabled: () -> Boolean = { GroupApplicationNotifier.isAppPushEnabled },
    private val notificationAllowed: suspend (ConversationType, String, String) -> Boolean =
        { type, targetId, messageId -> MessageRepository.isNotificationAllowed(type, targetId, messageId) },
    private val avatarLoader: suspend (Context, String) -> Bitmap? =
        { avatarContext, url -> loadAvatarBitmap(avatarContext, url) }
) : Application.ActivityLifecycleCallbacks {

    // Matched by value equality against owner registrations, pending jobs and the conversation
    // read back from posted notifications.
    data class ConversationKey(val type: ConversationType, val targetId: String)

    // conversation is null when the push ext has no parseable conversation. Such jobs are never
    // cancelled by cancelConversationNotifications.
    private data class PendingNotification(
        val job: Job,
        val conversation: ConversationKey?
    )

    // Kept exactly as passed in; it backs the notification manager, PendingIntents and string
    // resources.
    private val appContext: Context = context
    // SupervisorJob keeps one failed job from cancelling the scope or its siblings. The handler
    // only logs failures that escape a job.
    private val scope = CoroutineScope(
        SupervisorJob() + mainDispatcher + CoroutineExceptionHandler { _, throwable ->
            CrashLogger.error("TimPush", "Prepare online notification failed", throwable)
        }
    )
    // Keyed by notification key: for online pushes, the title parsed from ext or else the message
    // ID; for group tips, the message ID.
    private val pendingNotifications =
        mutableMapOf<String, PendingNotification>()
    // Insertion-ordered map from message ID to notification key. rememberMessageKey caps it at 256
    // entries by evicting the oldest.
    private val messageKeys = linkedMapOf<String, String>()
    private var startedActivityCount = 0
    // Several owners may hold the same conversation. Notifications for it stay suppressed until
    // every one of those owners is released.
    private val ownerConversations = mutableMapOf<Any, ConversationKey>()
    /**
     * 清理账号通知时递增。回调只有在代次与账号均未变化时才允许通知。
     */
    private var accountGeneration = 0L

    // Blank IDs are ignored. Registering again replaces the owner's previous conversation, and
    // existing notifications for the new one are cleared immediately.
    fun registerOwner(owner: Any, type: ConversationType, targetId: String) {
        if (targetId.isBlank()) return
        val key = ConversationKey(type, targetId)
        ownerConversations[owner] = key
        cancelConversationNotifications(key)
    }

    // Only affects notifications that arrive later; anything cleared at registration stays gone.
    fun releaseOwner(owner: Any) {
        ownerConversations.remove(owner)
    }

    // Clears notifications like registerOwner does but records no owner, so later messages still
    // notify.
    fun cancelConversation(type: ConversationType, targetId: String) {
        cancelConversationNotifications(ConversationKey(type, targetId))
    }

    /** 取消指定消息的通知。 */
    fun revokeNotification(messageId: String?) {
        // Null, empty or whitespace-only IDs are logged and ignored.
        val normalizedId = messageId?.trim().orEmpty()
        if (normalizedId.isEmpty()) {
            CrashLogger.warn("TimPush", "Revoke notification ignored: messageID is empty")
            return
        }
        // Uses the key recorded when the message was handled. Unknown or evicted IDs fall back to
        // the ID itself, which matches group tips keyed by message ID. Example: message "m1"
        // handled with title key "T" cancels tag "tim_push:T".
        val notificationKey = messageKeys.remove(normalizedId) ?: normalizedId
        pendingNotifications.remove(notificationKey)?.job?.cancel()
        // Id 1 matches the fixed id used by showOnlineNotification.
        NotificationManagerCompat.from(appContext).cancel(
            notificationTag(notificationKey),
            1
        )
    }

    /** 待展示或已展示的同会话通知都从通知中心移除。 */
    private fun cancelConversationNotifications(conversationKey: ConversationKey) {
        val keysToCancel = pendingNotifications
            .filterValues { it.conversation == conversationKey }
            .mapTo(mutableSetOf(), Map.Entry<String, PendingNotification>::key)
        keysToCancel.forEach { pendingNotifications.remove(it)?.job?.cancel() }
        val notificationManager = NotificationManagerCompat.from(appContext)
        // If the active list cannot be read, only the pending jobs are cancelled.
        val active = try {
            notificationManager.activeNotifications
        } catch (exception: Exception) {
            CrashLogger.error("TimPush", "Read conversation notifications failed", exception)
            emptyList()
        }
        active.forEach { statusBarNotification ->
            try {
                // Each notification is checked inside its own try so one failure does not stop the
                // rest.
                val shouldCancel = conversationFromNotification(statusBarNotification.notification) == conversationKey
                if (shouldCancel) {
                    notificationManager.cancel(statusBarNotification.tag, statusBarNotification.id)
                    // Only this class's tags yield a key. Other matching notifications are
                    // cancelled but leave messageKeys untouched.
                    statusBarNotification.tag?.takeIf { it.startsWith("tim_push:") }
                        ?.removePrefix("tim_push:")
                        ?.let(keysToCancel::add)
                }
            } catch (exception: Exception) {
                CrashLogger.error("TimPush", "Clear conversation notification failed", exception)
            }
        }
        // Removes mappings to cancelled keys so later revocations fall back to the raw ID.
        messageKeys.entries.removeAll { (_, notificationKey) -> notificationKey in keysToCancel }
    }

    // The map is copied and cleared before cancelling, so no finally block that runs afterwards
    // finds its own entry to remove.
    fun cancelPendingJobs() {
        val jobs = pendingNotifications.values.toList()
        pendingNotifications.clear()
        jobs.forEach { it.job.cancel() }
    }

    // Bumping the generation first makes any job that still reaches its final checks see a stale
    // generation and post nothing.
    fun clearAccountNotifications() {
        accountGeneration++
        cancelPendingJobs()
        messageKeys.clear()
        ownerConversations.clear()
        try {
            val manager = NotificationManagerCompat.from(appContext)
            manager.activeNotifications.forEach { statusBarNotification ->
                if ((statusBarNotification.notification.flags and Notification.FLAG_FOREGROUND_SERVICE) == 0) {
                    manager.cancel(statusBarNotification.tag, statusBarNotification.id)
                }
            }
        } catch (exception: Exception) {
            CrashLogger.error("TimPush", "Clear account push notifications failed", exception)
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit

    override fun onActivityStarted(activity: Activity) {
        startedActivityCount++
    }

    override fun onActivityResumed(activity: Activity) = Unit

    override fun onActivityPaused(activity: Activity) = Unit

    override fun onActivityStopped(activity: Activity) {
        // When the last started activity stops, jobs not yet shown are cancelled; notifications
        // already posted stay.
        startedActivityCount--
        if (startedActivityCount == 0) cancelPendingJobs()
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit

    override fun onActivityDestroyed(activity: Activity) = Unit

    fun handleOnlineMessage(message: TIMPushMessage?) {
        // Nothing is handled without a logged-in user, not even the empty-ID warning.
        val currentUser = currentUserId().takeIf { it.isNotBlank() } ?: return
        // Captured so the coroutine can detect an account clear that happens while it is
        // suspended.
        val generation = accountGeneration
        val messageId = message?.messageID?.trim().orEmpty()
        val pushMessage = message
        if (pushMessage == null || messageId.isEmpty()) {
            CrashLogger.warn("TimPush", "Online notification ignored: message or messageID is empty")
            return
        }
        // Only shown while some activity is started and app push is enabled.
        if (startedActivityCount == 0 || !appPushEnabled()) return
        if (PushHelper.isSpecialChatAction(pushMessage.ext)) return
        val conversation = PushHelper.parseConversation(pushMessage.ext)
        val conversationKey = conversation?.let {
            ConversationKey(it.type, it.targetId)
        }
        // A one-to-one conversation whose target is the current user is skipped.
        if (conversationKey?.type == ConversationType.C2C &&
            conversationKey.targetId == currentUser
        ) {
            return
        }
        // Suppressed while any owner has this conversation registered.
        if (hasOwnedConversation(conversationKey)) return
        if (!NotificationPermissionChecker.isEnabled(appContext)) {
            CrashLogger.warn("TimPush", "Online notification ignored: notification permission is disabled")
            return
        }
        // Pushes with the same parsed title share one key. Example: two messages titled "X" both
        // use tag "tim_push:X", so the second replaces the first and cancels its pending job.
        val notificationKey = PushHelper.getTitle(pushMessage.ext) ?: messageId
        val messageKey = messageId
        // Recorded before launch so a revoke arriving while the job is pending can still find the
        // key.
        rememberMessageKey(messageKey, notificationKey)
        // 自定义通道会给同一消息补发；只保留最后一次的待展示通知。
        pendingNotifications.remove(notificationKey)?.job?.cancel()
        val job = scope.launch(start = CoroutineStart.LAZY) {
            try {
                // Pushes without a conversation skip the per-conversation setting check.
                if (conversationKey != null &&
                    !notificationAllowed(
                        conversationKey.type,
                        conversationKey.targetId,
                        messageKey
                    )
                ) return@launch
                // No face URL means no large icon. The loader may suspend, and it may return null.
                val largeIcon = PushHelper.getFaceUrl(pushMessage.ext)?.let { avatarLoader(appContext, it) }
                // Throws if the job was cancelled during the suspending calls above, so a
                // cancelled job never posts.
                ensureActive()
                // Rechecked after suspension because logout, an account switch or going to
                // background may have happened meanwhile.
                if (!isAccountCurrent(currentUser, generation) || startedActivityCount <= 0) return@launch
                if (hasOwnedConversation(conversationKey)) return@launch
                showOnlineNotification(pushMessage, messageKey, notificationKey, conversationKey, largeIcon)
            } finally {
                // Identity check: a newer job for the same key may have replaced this entry and
                // must not be removed.
                if (pendingNotifications[notificationKey]?.job === coroutineContext[Job]) {
                    pendingNotifications.remove(notificationKey)
                }
            }
        }
        pendingNotifications[notificationKey] = PendingNotification(job, conversationKey)
        job.start()
    }

    // Builds an equivalent push message from the loaded group conversation, then posts it through
    // the same path as online pushes.
    fun handleGroupTipsMessage(message: V2TIMMessage) {
        val currentUser = currentUserId().takeIf { it.isNotBlank() } ?: return
        val generation = accountGeneration
        // Self-sent tips, background state and disabled push all stop here.
        if (startedActivityCount == 0 || message.isSelf() || !appPushEnabled()) return
        val tips = message.groupTipsElem ?: return
        val targetUser = tips.opMember?.userID?.takeIf { it.isNotBlank() }
        // Only member-join tips are shown, and not when the operating member is the current user.
        if (!MessageNotificationFilter.hasMemberJoinChange(message) || targetUser == currentUserId()) return
        val groupId = message.groupID?.takeIf { it.isNotBlank() } ?: return
        val messageId = message.msgID?.takeIf { it.isNotBlank() } ?: return
        val conversationKey = ConversationKey(ConversationType.GROUP, groupId)
        if (hasOwnedConversation(conversationKey)) return
        // The message ID serves as the notification key here.
        pendingNotifications.remove(messageId)?.job?.cancel()
        // 同一消息只保留一个待展示任务。
        val job = scope.launch(start = CoroutineStart.LAZY) {
            try {
                // A group whose conversation cannot be loaded posts nothing.
                val conversation = groupConversationLoader(groupId) ?: return@launch
                // 同一消息必须复用会话的“不通知”设置。
                if (!MessageNotificationFilter.shouldNotify(
                        conversation.recvOpt,
                        ConversationType.GROUP,
                        message,
                        currentUserId()
                    )
                ) return@launch
                // Falls back to the group ID when the display name is blank.
                val groupName = conversation.showName.orEmpty().ifBlank { groupId }
                val description = message.messageText()
                // Serialized with Gson into ext, the same field online pushes carry, so the intent
                // builder and the ext fallback in conversationFromNotification read it alike.
                val ext = com.tencent.qcloud.tuicore.push.OfflinePushExtInfo().apply {
                    businessInfo.apply { chatType = 2; senderId = groupId; senderNickName = groupName
                        faceUrl = conversation.faceUrl }
                }
                val pushMessage = TIMPushMessage().apply {
                    messageID = messageId; title = groupName; desc = description; this.ext = Gson().toJson(ext)
                }
                val largeIcon = conversation.faceUrl?.takeIf { it.isNotBlank() }?.let { avatarLoader(appContext, it) }
                ensureActive()
                if (!isAccountCurrent(currentUser, generation) || startedActivityCount <= 0) return@launch
                if (hasOwnedConversation(conversationKey)) return@launch
                // Unlike online pushes, the mapping is recorded only right before posting.
                rememberMessageKey(messageId, messageId)
                showOnlineNotification(pushMessage, messageId, messageId, conversationKey, largeIcon)
            } finally {
                if (pendingNotifications[messageId]?.job === coroutineContext[Job]) pendingNotifications.remove(messageId)
            }
        }
        pendingNotifications[messageId] = PendingNotification(job, conversationKey)
        job.start()
    }

    // Linear scan over all registered owners' conversations.
    private fun hasOwnedConversation(conversation: ConversationKey?): Boolean {
        return conversation != null && conversation in ownerConversations.values
    }

    // Both the generation and the user ID must still match.
    private fun isAccountCurrent(userId: String, generation: Long): Boolean {
        return generation == accountGeneration && currentUserId() == userId
    }

    private fun showOnlineNotification(
        message: TIMPushMessage,
        messageId: String,
        notificationKey: String,
        conversationKey: ConversationKey?,
        largeIcon: Bitmap?
    ) {
        // Rechecked at post time because either setting may have changed while the job was
        // suspended.
        if (!appPushEnabled() || !NotificationPermissionChecker.isEnabled(appContext)) return
        // A blank title falls back to the app name.
        val title = message.getTitle().orEmpty().ifBlank { appContext.getString(R.string.app_name) }
        val content = message.getDesc().orEmpty().ifBlank { "你收到一条新消息" }
        // The request code derives from the notification key, so different keys usually get
        // separate PendingIntents. UPDATE_CURRENT refreshes the extras when a key is reused.
        val pendingIntent = PendingIntent.getActivity(
            appContext,
            notificationKey.hashCode(),
            PushHelper.buildNotificationIntent(appContext, message.ext, messageId, currentUserId()),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
        // Interaction pushes go to a separate channel with low priority, no default sound or
        // vibration, and the social category.
        val isInteractionNotification = PushHelper.isInteractionTypeValid(message.ext)
        val builder = NotificationCompat.Builder(
            appContext,
            if (isInteractionNotification) "tim_push_interaction"
            else PushConfig.resolveChannelId()
        )
            .setSmallIcon(R.drawable.ic_notification_logo)
            .setLargeIcon(largeIcon)
            .setContentTitle(title)
            .setContentText(content)
            .setStyle(NotificationCompat.BigTextStyle().bigText(content))
            // 社交互动无需普通消息声音/震动。
            .setCategory(if (isInteractionNotification) NotificationCompat.CATEGORY_SOCIAL else NotificationCompat.CATEGORY_MESSAGE)
            .setPriority(when {
                isInteractionNotification -> NotificationCompat.PRIORITY_LOW
                // Devices matched by this helper get default rather than high priority.
                NotificationChannelHelper.isHuaweiDevice() -> NotificationCompat.PRIORITY_DEFAULT
                else -> NotificationCompat.PRIORITY_HIGH
            })
            .setDefaults(if (isInteractionNotification) 0 else NotificationCompat.DEFAULT_ALL)
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)
        // Stores the conversation in extras so conversationFromNotification can match it later. A
        // null conversation leaves the bundle empty.
        builder.addExtras(Bundle().apply {
            conversationKey?.let {
                putString(EXTRA_PUSH_CONVERSATION_TYPE, it.type.name)
                putString(EXTRA_PUSH_TARGET_ID, it.targetId)
            }
        })
        val notification = builder.build()
        // Posting failures are logged, not rethrown.
        try {
            NotificationManagerCompat.from(appContext)
                .notify(
                    notificationTag(notificationKey),
                    1,
                    notification
                )
        } catch (exception: Exception) {
            CrashLogger.error("TimPush", "Show online notification failed", exception)
        }
    }

    // Must keep the same prefix that cancelConversationNotifications strips.
    private fun notificationTag(messageId: String): String {
        return "tim_push:$messageId"
    }

    // Group summaries never match. If either explicit extra is present, an unknown type name or a
    // blank target gives null, and the ext extra is not consulted.
    private fun conversationFromNotification(notification: Notification): ConversationKey? {
        if ((notification.flags and Notification.FLAG_GROUP_SUMMARY) != 0) return null
        val extras = notification.extras ?: return null
        val localConversationType = extras.getString(EXTRA_PUSH_CONVERSATION_TYPE)
        val localTargetId = extras.getString(EXTRA_PUSH_TARGET_ID)
        if (localConversationType != null || localTargetId != null) {
            val conversationType = ConversationType.entries.firstOrNull { type ->
                type.name == localConversationType
            } ?: return null
            return localTargetId?.takeIf { it.isNotBlank() }?.let { target ->
                ConversationKey(conversationType, target)
            }
        }
        // Fallback for notifications posted without the explicit extras.
        PushHelper.parseConversation(extras.getString("ext"))?.let { conversation ->
            return ConversationKey(conversation.type, conversation.targetId)
        }
        return null
    }

    private fun rememberMessageKey(messageId: String, notificationKey: String) {
        // Re-putting an existing ID keeps its original position. A 257th distinct ID evicts the
        // oldest entry.
        messageKeys[messageId] = notificationKey; while (messageKeys.size > 256) messageKeys.remove(messageKeys.keys.first())
    }

    companion object {
        /**
         * Extras keys written in showOnlineNotification and read in conversationFromNotification.
         */
        private const val EXTRA_PUSH_CONVERSATION_TYPE = "extra_push_conversation_type"
        private const val EXTRA_PUSH_TARGET_ID = "extra_push_target_id"
    }
}
