/*
 * Persists per-conversation settings as one JSON object in CacheConfig.conversationSettingsJson,
 * mapping a type_targetId key to a ConversationSettingPreference. Reads parse the whole map on
 * every call. Each setter goes through updatePreference, which loads the map, replaces one entry
 * with a modified copy, and writes the full map back. Conversations that were never set read as a
 * default ConversationSettingPreference().
 */
package com.dx.show.app.data.repository

import com.dx.show.app.data.model.CacheConfig
import app.model.ConversationType
import app.logging.GsonUtils

object ConversationSettingStore {
    /**
     * The key is the type name, an underscore, then the id: GROUP with "123" gives "GROUP_123".
     * Reads and writes must build keys the same way to find each other's entries.
     */
    fun conversationKey(conversationType: ConversationType, targetId: String): String {
        return "${conversationType.name}_$targetId"
    }

    fun loadConversationSettings(): Map<String, ConversationSettingPreference> {
        val raw = CacheConfig.conversationSettingsJson
        // Nothing stored yet reads as no settings.
        if (raw.isBlank()) return emptyMap()
        return try {
            val type = object : com.google.gson.reflect.TypeToken<Map<String, ConversationSettingPreference>>() {}.type
            // Gson yields null for the JSON literal null, and that case also maps to an empty map.
            GsonUtils.getGson().fromJson<Map<String, ConversationSettingPreference>>(raw, type) ?: emptyMap()
        } catch (e: Exception) {
            // Malformed JSON reads as empty. The next update then writes a map holding only its
            // own entry, which replaces the unreadable text.
            emptyMap()
        }
    }

    fun getPreference(conversationType: ConversationType, targetId: String): ConversationSettingPreference {
        // The default returned for a missing key is not saved.
        return loadConversationSettings()[conversationKey(conversationType, targetId)] ?: ConversationSettingPreference()
    }

    fun setFourthFlag(conversationType: ConversationType, targetId: String, enabled: Boolean) {
        // Writes the blockUser field and leaves every other field as it was.
        updatePreference(conversationType, targetId) { preference ->
            preference.copy(blockUser = enabled)
        }
    }

    fun setDoNotDisturbAndGroupMentions(
        conversationType: ConversationType,
        targetId: String,
        doNotDisturb: Boolean,
        notifyGroupMentionsAndAnnouncements: Boolean,
    ) {
        updatePreference(conversationType, targetId) { preference ->
            preference.copy(
                doNotDisturb = doNotDisturb,
                notifyGroupMentionsAndAnnouncements = notifyGroupMentionsAndAnnouncements
            )
        }
    }

    fun setPinned(conversationType: ConversationType, targetId: String, enabled: Boolean) {
        updatePreference(conversationType, targetId) { preference ->
            preference.copy(pinConversation = enabled)
        }
    }

    private fun updatePreference(
        conversationType: ConversationType,
        targetId: String,
        transform: (ConversationSettingPreference) -> ConversationSettingPreference,
    ) {
        val map = loadConversationSettings().toMutableMap()
        val key = conversationKey(conversationType, targetId)
        // A missing entry starts from the defaults, so the first setter call for a conversation
        // creates it.
        val next = transform(map[key] ?: ConversationSettingPreference())
        map[key] = next
        // The whole map is serialized and stored again, including entries this call did not touch.
        CacheConfig.conversationSettingsJson = GsonUtils.getGson().toJson(map)
    }

    /**
     * Group toggles are stored in showGroupMemberNicknames under the GROUP key for that id.
     */
    fun setGroupEnabled(groupId: String, enabled: Boolean) {
        updatePreference(
            conversationType = ConversationType.GROUP,
            targetId = groupId
        ) { preference ->
            preference.copy(showGroupMemberNicknames = enabled)
        }
    }
}
