/*
 * Keeps at most one pending share request in private shared preferences for up to ten minutes.
 * savePending overwrites every field and stamps the save time. consumePending validates the
 * timestamp, type and id, and wipes the whole file whenever any of these fails. A successful read
 * leaves the stored values in place.
 */
package app.deeplink

import android.content.Context
import androidx.core.content.edit
import app.model.EntrySource
import app.model.ShareContentType

object PendingShareStore {
    private const val PREFS_NAME = "pending_app_share_deep_link"
    private const val KEY_TYPE = "type"
    private const val KEY_CONTENT_ID = "content_id"
    private const val KEY_EPISODE_NO = "episode_no"
    private const val KEY_ENTRY_SOURCE = "entry_source"
    private const val KEY_CREATED_AT = "created_at"
    /**
     * Ten minutes in milliseconds: 10 × 60 × 1000 = 600,000.
     */
    private const val MAX_AGE_MS = 10 * 60 * 1000L

    fun savePending(context: Context, request: AppShareDeepLinkRequest) {
        preferences(context).edit {
            putString(KEY_TYPE, request.type.value)
            putString(KEY_CONTENT_ID, request.contentId)
            putString(KEY_ENTRY_SOURCE, request.entrySource.name)
            // Removing the key when there is no episode stops an episode from an earlier save
            // being read back with this request.
            request.episodeNo?.let { putInt(KEY_EPISODE_NO, it) } ?: remove(KEY_EPISODE_NO)
            putLong(KEY_CREATED_AT, System.currentTimeMillis())
        }
    }

    fun consumePending(context: Context): AppShareDeepLinkRequest? {
        val preferences = preferences(context)
        val createdAt = preferences.getLong(KEY_CREATED_AT, 0L)
        // A missing timestamp reads as the default 0 and counts as expired. For example, a request
        // saved at t and read at t + 600,001 ms is cleared and returns null.
        if (createdAt <= 0L || System.currentTimeMillis() - createdAt > MAX_AGE_MS) {
            clear(context)
            return null
        }
        val type = ShareContentType.fromTypeParam(preferences.getString(KEY_TYPE, null))
        // Uses the same rule as ShareDeepLinks.normalizeId: " 0042 " becomes "42", while zero,
        // negative or non-numeric ids become null.
        val id = preferences.getString(KEY_CONTENT_ID, null)
            ?.trim()
            ?.toLongOrNull()
            ?.takeIf { it > 0L }
            ?.toString()
        if (type == null || id == null) {
            clear(context)
            return null
        }
        // A stored episode is kept only for ShortDrama and only when it is positive. Other types
        // drop it.
        val episode = when {
            !preferences.contains(KEY_EPISODE_NO) -> null
            type == ShareContentType.ShortDrama ->
                preferences.getInt(KEY_EPISODE_NO, 0).takeIf { it > 0 }
            else -> null
        }
        // The entry source is stored under its enum name and mapped back through
        // EntrySource.fromValue.
        val entrySource = EntrySource.fromValue(preferences.getString(KEY_ENTRY_SOURCE, null))
        return AppShareDeepLinkRequest(type, id, episode, entrySource)
    }

    fun clear(context: Context) {
        preferences(context).edit { clear() }
    }

    /**
     * Every method goes through this helper, so all of them read and write the same private
     * preferences file.
     */
    private fun preferences(context: Context) =
        context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
}
