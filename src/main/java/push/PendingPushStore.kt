/*
 * Holds at most one pending push interaction in private SharedPreferences, tied to the signed-in
 * account and its creation time. save overwrites the previous entry key by key. load returns the
 * entry only if the same account is still signed in, the entry is at most ten minutes old and its
 * type is in 1..4; otherwise it wipes the store. A successful load leaves the entry in place, so
 * the consumer has to call clear.
 */
package push

import android.content.Context
import androidx.core.content.edit
import com.dx.show.app.data.model.entities.sessionAccountKey
import com.dx.show.app.data.repository.AuthSessionManager

object PendingPushStore {
    private val validInteractionTypes = 1..4

    fun save(context: Context, interaction: PushHelper.PushInteraction) {
        // With no login result or a blank account key nothing is written, and any earlier entry
        // stays as it was.
        val accountKey = AuthSessionManager.getLoginResult()?.sessionAccountKey()?.takeIf(String::isNotBlank) ?: return
        getPreferences(context).edit {
            putString(KEY_ACCOUNT_ID, accountKey)
            putString(KEY_AGGREGATE_ID, interaction.aggregateId)
            putInt(KEY_TYPE, interaction.type)
            putInt(KEY_SUB_TYPE, interaction.subType)
            putString(KEY_CONTENT_ID, interaction.contentId)
            // Wall-clock milliseconds; load measures the entry's age from this value.
            putLong(KEY_CREATED_AT, System.currentTimeMillis())
        }
    }

    fun load(context: Context): PushHelper.PushInteraction? {
        val preferences = getPreferences(context)
        val accountKey = AuthSessionManager.getLoginResult()?.sessionAccountKey()?.takeIf(String::isNotBlank)
        // A different account, or no stored account, discards the entry.
        if (accountKey == null || preferences.getString(KEY_ACCOUNT_ID, null) != accountKey) {
            clear(context)
            return null
        }
        val createdAt = preferences.getLong(KEY_CREATED_AT, 0L)
        // 10 * 60 * 1000 = 600000 ms. A missing timestamp reads as 0 and is rejected. An age of
        // exactly 600000 still passes, and a clock set backwards gives a negative age that also
        // passes.
        if (createdAt <= 0L || System.currentTimeMillis() - createdAt > 10 * 60 * 1000L) {
            clear(context)
            return null
        }
        // A missing type reads as 0, which falls outside 1..4 and clears the store.
        val type = preferences.getInt(KEY_TYPE, 0)
        if (type !in validInteractionTypes) {
            clear(context)
            return null
        }
        return PushHelper.PushInteraction(
            aggregateId = preferences.getString(KEY_AGGREGATE_ID, null),
            type = type,
            subType = preferences.getInt(KEY_SUB_TYPE, 0),
            contentId = preferences.getString(KEY_CONTENT_ID, null)
        )
    }

    fun clear(context: Context) {
        // Wipes the whole preferences file, not just the six keys below.
        getPreferences(context).edit { clear() }
    }

    private fun getPreferences(context: Context) =
        context.applicationContext.getSharedPreferences("pending_push_interaction", Context.MODE_PRIVATE)

    private const val KEY_ACCOUNT_ID = "account_id"
    private const val KEY_AGGREGATE_ID = "aggregate_id"
    private const val KEY_TYPE = "type"
    private const val KEY_SUB_TYPE = "sub_type"
    private const val KEY_CONTENT_ID = "content_id"
    private const val KEY_CREATED_AT = "created_at"
}
