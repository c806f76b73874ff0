/*
 * Builds a searchable contact list from a fixed in-memory list, split into alphabetical sections,
 * and publishes it as UI state. launchSearch cancels any running search, runs search on the
 * Default dispatcher, then writes the items, the section letters and the trimmed keyword into the
 * state flow. search filters names, assigns each an index letter, and puts a Section header before
 * each letter's group. The init block calls refresh, which reruns the search with the stored
 * keyword.
 */
package com.dx.show.app.viewmodel

import android.icu.text.Transliterator
import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.viewModelScope
import com.dx.show.core.base.vm.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import app.model.ContactUserActionItem
import app.model.ContactUserListItem
import app.resources.DrawableIds

@StabilityInferred(parameters = 0)
class PhoneContactsViewModel : BaseViewModel() {

    /**
     * search re-sorts its output, so the order of this list does not affect the displayed order.
     */
    private val rawContacts = listOf(
        RawUser("AI花花"),
        RawUser("爱瑶瑶"),
        RawUser("哎呀"),
        RawUser("艾米"),
        RawUser("爱华"),
        RawUser("不钉"),
        RawUser("兵力"),
        RawUser("Cehsni"),
        RawUser("橙橙"),
        RawUser("程武"),
        RawUser("陈平"),
    )

    data class PhoneContactsUiState(
        val items: List<ContactUserListItem>,
        val letters: List<String>,
        val keyword: String,
    )

    data class Result(
        val items: List<ContactUserListItem>,
        val letters: List<String>,
    )

    /**
     * Built once on first use, and the lock lets searches running on background threads share one
     * instance.
     */
    private val transliterator by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        Transliterator.getInstance("Han-Latin; Latin-Ascii")
    }

    private val mutableUiState = MutableStateFlow(
        PhoneContactsUiState(
            items = emptyList(),
            letters = emptyList(),
            keyword = "",
        ),
    )

    val uiState: StateFlow<PhoneContactsUiState> = mutableUiState.asStateFlow()

    private var searchJob: Job? = null

    private data class RawUser(val name: String)

    init {
        refresh()
    }

    fun refresh() {
        launchSearch(mutableUiState.value.keyword)
    }

    fun launchSearch(keyword: String) {
        // withContext throws on return if its job was cancelled, so a superseded search never
        // overwrites the state.
        searchJob?.cancel()
        searchJob = viewModelScope.launch {
            val trimmed = keyword.trim()
            val result = withContext(Dispatchers.Default) {
                search(trimmed)
            }
            // The keyword is stored trimmed, so refresh repeats exactly the search that produced
            // these items.
            mutableUiState.value = PhoneContactsUiState(
                items = result.items,
                letters = result.letters,
                keyword = trimmed,
            )
        }
    }

    fun search(keyword: String): Result {
        // A blank keyword keeps every contact; otherwise a match on the raw name, ignoring case,
        // or on the transliterated key qualifies, so "ch" also matches a Han name whose key starts
        // with "CH".
        val filtered = rawContacts.filter { user ->
            keyword.isBlank() ||
                user.name.contains(keyword, ignoreCase = true) ||
                toSortKey(user.name).contains(keyword.uppercase())
        }

        val users = filtered.map { user ->
            val letter = indexLetter(user.name)
            ContactUserListItem.User(
                item = ContactUserActionItem(
                    avatarRes = DrawableIds.contactAvatar,
                    nickname = user.name,
                    signature = "",
                    actionText = "邀请好友",
                    showAvatar = false,
                    showSignature = false,
                ),
                letter = letter,
            )
        }

        val items = buildList {
            val grouped = users.groupBy { it.letter }
            // Letters in alphabetical order, "#" always last
            val sortedLetters = grouped.keys.sortedWith(
                compareBy<String> { if (it == "#") 1 else 0 }.thenBy { it },
            )
            sortedLetters.forEach { letter ->
                add(ContactUserListItem.Section(letter))
                addAll(
                    grouped[letter].orEmpty().sortedBy { toSortKey(it.item.nickname) },
                )
            }
        }

        // Taken from the built items, so this list has the same order as the section headers.
        val letters = items.filterIsInstance<ContactUserListItem.Section>().map { it.letter }
        return Result(items = items, letters = letters)
    }

    private fun indexLetter(name: String): String {
        val raw = name.trim()
        if (raw.isEmpty()) return "#"
        val first = raw.first()
        // ASCII letters map directly, so "Cehsni" gets section "C" without going through the
        // transliterator.
        if (first in 'A'..'Z' || first in 'a'..'z') {
            return first.uppercaseChar().toString()
        }
        val script = Character.UnicodeScript.of(first.code)
        // Digits, symbols and other non-Han scripts all go to the "#" section.
        if (script != Character.UnicodeScript.HAN) {
            return "#"
        }
        val converted = transliterator.transliterate(first.toString())
        val ascii = converted.firstOrNull { it.isLetter() }
        // The first letter of the romanized text becomes the key, or "#" if no A–Z letter results.
        return ascii?.uppercaseChar()?.takeIf { it in 'A'..'Z' }?.toString() ?: "#"
    }

    private fun toSortKey(name: String): String {
        val converted = transliterator.transliterate(name.trim())
        return converted.uppercase()
    }
}
