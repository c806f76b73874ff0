/*
 * Builds a searchable contact list from a fixed in-memory set of users, grouped by initial letter,
 * and publishes it as UI state. Each search cancels any running search and filters users on a
 * background dispatcher by name, signature or uppercased transliterated name. It then groups them
 * into section headers, each followed by its users. The items, the section letters and the trimmed
 * keyword replace the state value in one assignment.
 */
package com.dx.show.app.viewmodel

import android.icu.text.Transliterator
import androidx.lifecycle.viewModelScope
import app.resources.DrawableIds
import com.dx.show.core.base.vm.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.model.ContactUserActionItem
import app.model.ContactUserListItem
import java.util.Locale
import kotlin.LazyThreadSafetyMode

class ShowContactsViewModel : BaseViewModel() {

    /**
     * The lazy SYNCHRONIZED delegate creates one ICU transliterator, even when searches on
     * Default-dispatcher threads reach it at once; it maps Han to Latin, then strips accents to
     * ASCII.
     */
    private val transliterator by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        Transliterator.getInstance("Han-Latin; Latin-Ascii")
    }

    private val rawUsers: List<RawUser> = listOf(
        RawUser(DrawableIds.avatarPrimary,   "AI花花", "知道啦明天下班就过去。"),
        RawUser(DrawableIds.avatarSecondary,  "爱瑶瑶", "很开心的一天。"),
        RawUser(DrawableIds.avatarTertiary,   "哎呀", "更好定位自己。"),
        RawUser(DrawableIds.avatarSecondary, "艾米", "做自己不管别人。",),
        RawUser(DrawableIds.avatarPrimary, "爱华", "走自己的路不管别人。"),
        RawUser(DrawableIds.avatarTertiary, "不钉", "知道啦明天下班就过去。"),
        RawUser(DrawableIds.avatarPrimary, "兵力", "很开心的一天。"),
        RawUser(DrawableIds.avatarSecondary,   "Cehsni", "知道啦明天下班就过去。"),
    )

    data class ShowContactsUiState(
        val items: List<ContactUserListItem>,
        val letters: List<String>,
        val keyword: String
    )

    private val _state = MutableStateFlow(ShowContactsUiState(emptyList(), emptyList(), ""))
    val state: StateFlow<ShowContactsUiState> = _state.asStateFlow()

    private var searchJob: Job? = null

    /**
     * This block must stay below the declarations of _state and searchJob, since reload reads and
     * writes them; the first load uses the empty keyword and so keeps every user.
     */
    init {
        reload()
    }

    /** 获取姓名首字母 */
    private fun letterOf(name: String): String {
        // Empty or all-space names get "#"; only the first non-space character decides the letter.
        val first = name.trim().firstOrNull() ?: return "#"
        val ch = when {
            first in 'A'..'Z' || first in 'a'..'z' -> first.uppercaseChar()
            // A Han character takes the first letter of its transliteration, so for 艾米, "艾"
            // becomes "ai" and the letter is "A".
            Character.UnicodeScript.of(first.code) == Character.UnicodeScript.HAN -> {
                val pinyin = transliterator.transliterate(first.toString())
                pinyin.firstOrNull { it.isLetter() }?.uppercaseChar() ?: return "#"
            }
            else -> return "#"
        }
        // A transliterated letter outside A–Z also falls into "#".
        return if (ch in 'A'..'Z') ch.toString() else "#"
    }

    /** 获取姓名拼音（大写） */
    private fun pinyinOf(name: String): String =
        transliterator.transliterate(name.trim()).uppercase(Locale.ROOT)

    /** 搜索（昵称 / 签名忽略大小写匹配，并支持拼音匹配） */
    private fun searchUsers(keyword: String): Result {
        val filtered = rawUsers.filter { user ->
            if (keyword.isBlank()) return@filter true
            // Both sides are uppercased with Locale.ROOT, so letter case never blocks a match
            // against the transliterated name.
            user.name.contains(keyword, ignoreCase = true) ||
                    user.signature.contains(keyword, ignoreCase = true) ||
                    pinyinOf(user.name).contains(keyword.uppercase(Locale.ROOT))
        }

        val items = filtered.map { user ->
            val letter = letterOf(user.name)   // 首字母：拼音首字母
            ContactUserListItem.User(
                ContactUserActionItem(
                    avatarRes = user.avatarRes,
                    nickname  = user.name,
                    signature = user.signature,
                    actionText   = "+好友"
                ),
                letter = letter
            )
        }.groupBy { it.letter }
            .toSortedMap(
                compareBy<String> { if (it == "#") 1 else 0 }.thenBy { it }
            )
            .flatMap { (letter, groupedItems) ->
                listOf(ContactUserListItem.Section(letter)) +
                        groupedItems.sortedBy { pinyinOf(it.item.nickname) }
            }

        // 提取分组标题的字母
        val letters = items.filterIsInstance<ContactUserListItem.Section>().map { it.letter }
        return Result(items, letters)
    }

    /** 按当前关键词重新加载 */
    fun reload() {
        search(_state.value.keyword)
    }

    /** 搜索 */
    fun search(keyword: String) {
        // If an older search is cancelled while inside withContext, it throws on return and skips
        // the state assignment, so it cannot overwrite a newer result.
        searchJob?.cancel()
        searchJob = viewModelScope.launch {
            val key = keyword.trim()
            val result = withContext(Dispatchers.Default) { searchUsers(key) }
            _state.value = ShowContactsUiState(result.items, result.letters, key)
        }
    }

    data class RawUser(
        val avatarRes: Int,
        val name: String,   // 中文/英文
        val signature: String,
    )

    data class Result(
        val items: List<ContactUserListItem>,
        val letters: List<String>
    )
}
