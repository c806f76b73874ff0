/*
 * Keeps a per-account list of home search keywords in MMKV as a JSON string array, under a key
 * derived from the logged-in session. Every public call first resolves that key. With no session
 * or a blank account key, reads return an empty list and nothing is written. Loading normalizes
 * whatever is stored, and saving puts the newest keyword first.
 */
package com.dx.show.app.data.repository

import android.util.Base64
import app.logging.GsonUtils
import app.logging.MmkvHolder
import com.dx.show.app.data.model.entities.sessionAccountKey
import com.google.gson.reflect.TypeToken

/**
 * 首页搜索历史仓库（MMKV，按账号隔离）。
 */
object SearchHistoryRepository {
    private const val KEY_PREFIX = "home_search_history"
    /**
     * This cap is applied both when loading and when saving, so the stored list never grows past
     * 20 entries through this object.
     */
    private const val MAX_HISTORY_COUNT = 20

    /** 清空当前账号下的首页搜索历史。 */
    fun clearHistory() {
        val key = historyKeyForSession() ?: return
        MmkvHolder.mmkv.removeValueForKey(key)
    }

    private fun historyKeyForSession(): String? {
        val accountId = AuthSessionManager.loginResult?.sessionAccountKey()
            ?.takeIf { it.isNotBlank() }
            ?: return null
        // URL-safe, no-wrap Base64 turns the account id into a single-line key segment whose
        // alphabet contains no ':' separator.
        val encodedAccount = Base64.encodeToString(
            accountId.toByteArray(Charsets.UTF_8),
            Base64.URL_SAFE or Base64.NO_WRAP
        )
        return "$KEY_PREFIX:$encodedAccount"
    }

    fun getHistory(): List<String> {
        val key = historyKeyForSession() ?: return emptyList()
        return loadHistory(key)
    }

    private fun loadHistory(key: String): List<String> {
        val json = MmkvHolder.mmkv.decodeString(key, "[]").orEmpty()
        val listType = object : TypeToken<ArrayList<String>>() {}.type
        // Malformed JSON is treated as an empty history instead of failing. Entries are then
        // trimmed, blanks are dropped, exact duplicates are removed keeping the first occurrence,
        // and the list is capped.
        val history = (try {
            GsonUtils.sharedGson.fromJson<ArrayList<String>>(json, listType)
        } catch (e: Exception) {
            null
        }).orEmpty()
        return history
            .map { it.trim() }
            .filter { it.isNotEmpty() }
            .distinct()
            .take(MAX_HISTORY_COUNT)
    }

    fun saveSearchKeyword(keyword: String): List<String> {
        val key = historyKeyForSession() ?: return emptyList()
        val normalizedKeyword = keyword.trim()
        if (normalizedKeyword.isEmpty()) {
            // A blank keyword writes nothing and just returns the current list.
            return loadHistory(key)
        }
        val current = loadHistory(key)
        val updated = buildList {
            add(normalizedKeyword)
            // Older entries are removed case-insensitively, so saving "Cat" over ["cat","dog"]
            // yields ["Cat","dog"].
            addAll(current.filterNot { it.equals(normalizedKeyword, ignoreCase = true) })
        }.take(MAX_HISTORY_COUNT)
        MmkvHolder.mmkv.encode(key, GsonUtils.toJson(updated))
        return updated
    }
}
