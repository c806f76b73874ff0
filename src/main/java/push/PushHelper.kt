/*
 * Turns a push message's extension string into typed conversation and interaction targets, packs
 * them into intents that open MainActivity, and reads them back from those intents. Conversation
 * data comes from OfflinePushExtBusinessInfo parsed out of the JSON, and interaction data comes
 * from InteractionNotificationParser. The same string is usually given to both parsers, and both
 * may produce a result. The extra keys written by buildLaunchIntent and buildNotificationIntent
 * must match the ones read by readConversation, readInteraction and isForCurrentAccount.
 */
package push

import android.content.Context
import android.content.Intent
import android.net.Uri
import app.logging.CrashLogger
import app.model.ConversationType
import com.dx.show.app.core.util.InteractionNotificationParser
import com.dx.show.app.data.repository.AuthSessionManager
import com.dx.show.ui.activities.MainActivity
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.JsonParser
import com.tencent.qcloud.tuicore.push.OfflinePushExtBusinessInfo

object PushHelper {
    val instance: PushHelper
        get() = this


    private val gson = Gson()
    /**
     * readInteraction accepts this range, while isInteractionTypeValid checks 1..3 instead.
     */
    private val typeRange = 1..4

    data class PushConversation(
        val type: ConversationType,
        val targetId: String,
        val title: String,
    )

    data class PushInteraction(
        val aggregateId: String?,
        val type: Int,
        val subType: Int,
        val contentId: String?,
    )

    // 从推送扩展字段解析出可直接进入的单聊或群聊会话。
    fun parseConversation(ext: String?): PushConversation? {
        if (ext.isNullOrBlank()) return null
        val info = parseBusinessInfo(ext) ?: return null
        /**
         * Only chatAction 1 gives a conversation, and it also needs a non-blank senderId and a
         * chatType of 1 or 2. For example, chatAction 1, chatType 2, senderId "g1" and a blank
         * nickname give (GROUP, "g1", "g1").
         */
        if (info.chatAction != 1) return null
        val targetId = info.senderId?.takeIf { it.isNotBlank() } ?: return null
        val type = when (info.chatType) {
            1 -> ConversationType.C2C
            2 -> ConversationType.GROUP
            else -> return null
        }
        val title = info.senderNickName?.takeIf { it.isNotBlank() } ?: targetId
        return PushConversation(type, targetId, title)
    }

    // 从推送扩展字段解析互动通知信息。
    fun parseInteraction(ext: String?): PushInteraction? {
        if (ext.isNullOrBlank()) return null
        val info = InteractionNotificationParser.parse(ext) ?: return null
        return PushInteraction(info.aggregateId, info.type, info.subType, info.contentId)
    }

    // 将会话或互动信息转换为启动 MainActivity 的单顶意图。
    fun buildLaunchIntent(
        context: Context,
        conversation: PushConversation?,
        interaction: PushInteraction?,
    ): Intent {
        return Intent(context, MainActivity::class.java).apply {
            // NEW_TASK lets a non-activity context start it. CLEAR_TOP together with SINGLE_TOP
            // delivers the intent to an existing MainActivity through onNewIntent instead of
            // stacking a new instance.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            // A null argument just leaves its extras out, and readConversation and readInteraction
            // then return null for that part.
            conversation?.let { value ->
                putExtra("extra_push_conversation_type", value.type.name)
                putExtra("extra_push_target_id", value.targetId)
                putExtra("extra_push_title", value.title)
            }
            interaction?.let { value ->
                putExtra("extra_interaction_aggregate_id", value.aggregateId)
                putExtra("extra_interaction_type", value.type)
                putExtra("extra_interaction_sub_type", value.subType)
                putExtra("extra_interaction_content_id", value.contentId)
            }
        }
    }

    // 写入账号 extra，并以账号与消息主键组成 data，使每条通知的 Intent 互不相同。
    fun buildNotificationIntent(
        context: Context,
        ext: String?,
        messageId: String,
        accountId: String,
    ): Intent {
        val intent = buildLaunchIntent(
            context = context,
            conversation = parseConversation(ext),
            interaction = parseInteraction(ext),
        )
        intent.putExtra("extra_push_account_id", accountId)
        // For account "a1" and message "m9", the data becomes <package>://tim-push/a1/m9.
        intent.data = Uri.Builder()
            .scheme(context.packageName)
            .authority("tim-push")
            .appendPath(accountId)
            .appendPath(messageId)
            .build()
        return intent
    }

    // 从互动通知扩展字段中取出消息 id。
    fun getTitle(ext: String?): String? {
        if (ext.isNullOrBlank()) return null
        return InteractionNotificationParser.parse(ext)?.messageId
    }

    // 判断推送业务信息的 chatAction 是否为 2。
    fun isSpecialChatAction(ext: String?): Boolean {
        if (ext.isNullOrBlank()) return false
        return parseBusinessInfo(ext)?.chatAction == 2
    }

    // 推送未携带账号，或账号与当前登录账号一致时返回 true。
    fun isForCurrentAccount(intent: Intent?, currentAccountId: String?): Boolean {
        val pushAccountId = intent?.getStringExtra("extra_push_account_id")
        // A null intent also has no account extra, so it returns true.
        return pushAccountId.isNullOrBlank() || pushAccountId == currentAccountId
    }

    // 仅 1..3 的互动类型视为有效。
    fun isInteractionTypeValid(ext: String?): Boolean {
        val type = ext?.takeIf { it.isNotBlank() }?.let { InteractionNotificationParser.parse(it)?.type }
        // A blank or unparsable ext gives a null type, and null is never in 1..3, so the result is
        // false.
        return type in 1..3
    }

    // 从消息扩展字段中提取发送者头像地址。
    fun getFaceUrl(ext: String?): String? {
        if (ext.isNullOrBlank()) return null
        val info = parseBusinessInfo(ext) ?: return null
        // Requires chatAction 1, as parseConversation does, so any other action gives null even
        // when a face URL is present.
        return info.faceUrl?.takeIf { info.chatAction == 1 && it.isNotBlank() }
    }

    // 根据推送扩展字段打开对应会话或互动；发给当前用户自己的单聊推送不处理。
    fun launchFromPush(context: Context, ext: String?): Boolean {
        val interaction = parseInteraction(ext)
        val conversation = parseConversation(ext)
        // This check runs first, so a C2C push whose target is the current user neither stores an
        // interaction nor starts an activity.
        if (conversation != null &&
            conversation.type == ConversationType.C2C &&
            AuthSessionManager.isCurrentUser(conversation.targetId)
        ) return false
        if (interaction == null && conversation == null) return false
        if (interaction != null) {
            // The interaction is saved before startActivity, and only when one was parsed. It also
            // travels in the intent extras.
            PendingPushStore.save(context, interaction)
        }
        context.startActivity(buildLaunchIntent(context, conversation, interaction))
        return true
    }

    private fun parseBusinessInfo(ext: String): OfflinePushExtBusinessInfo? {
        return try {
            val root = JsonParser.parseString(ext)
            if (!root.isJsonObject) return null
            val payload = root.asJsonObject
            // Accepts either a wrapper whose "entity" member holds the info or the info object
            // itself. A non-object root, or an "entity" that is not an object, gives null.
            val entity = payload.get("entity") ?: payload
            if (!entity.isJsonObject) return null
            gson.fromJson(entity, OfflinePushExtBusinessInfo::class.java)
        } catch (error: JsonParseException) {
            CrashLogger.warn("TimPush", "Parse push business info failed: ${error::class.java.simpleName}")
            null
        }
    }

    fun readConversation(intent: Intent?): PushConversation? {
        val targetId = intent?.getStringExtra("extra_push_target_id")
        if (targetId.isNullOrBlank()) return null
        val type = intent?.getStringExtra("extra_push_conversation_type").orEmpty()
        return PushConversation(
            type = runCatching { ConversationType.valueOf(type) }.getOrDefault(ConversationType.C2C),
            targetId = targetId,
            title = intent?.getStringExtra("extra_push_title").orEmpty().ifBlank { targetId },
        )
    }

    fun readInteraction(intent: Intent?): PushInteraction? {
        val type = intent?.getIntExtra("extra_interaction_type", 0) ?: 0
        val subType = intent?.getIntExtra("extra_interaction_sub_type", 0) ?: 0
        // A missing type extra reads as 0, which is outside 1..4, so no interaction is returned.
        // subType defaults to 0 and is not checked.
        if (type !in typeRange) return null
        return PushInteraction(
            aggregateId = intent?.getStringExtra("extra_interaction_aggregate_id"),
            type = type,
            subType = subType,
            contentId = intent?.getStringExtra("extra_interaction_content_id"),
        )
    }
}
