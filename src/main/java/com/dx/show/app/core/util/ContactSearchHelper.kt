/*
 * Builds the filtered list for a target search and picks a contact's display name. filterTargets
 * keeps the input order, puts source entries first for recent searches and inserts letter headers
 * for friend searches.
 */
package com.dx.show.app.core.util

import app.model.ForwardListItem as ChatTarget
import app.model.ForwardListItem.SectionHeader as FriendGroupHeader
import app.model.ForwardListItem.TargetItem as SearchableTarget
import app.model.ForwardListItem.SourceEntry as SourceSection
import app.model.ForwardSource as SearchSource
import com.dx.show.app.core.util.ShowNameFormatter as NicknameResolver

/**
 * 根据搜索关键词过滤联系人列表。
 */
fun filterTargets(
    targets: List<SearchableTarget>,
    source: SearchSource,
    rawKeyword: String,
): List<ChatTarget> {
    val result = mutableListOf<ChatTarget>()
    val keyword = rawKeyword.trim()

    // For RECENT, the friends and groups entries always lead the result, even when no target
    // matches.
    if (source == SearchSource.RECENT) {
        result += SourceSection(SearchSource.FRIENDS)
        result += SourceSection(SearchSource.GROUPS)
    }

    var lastLetter: String? = null
    for (item in targets) {
        // A blank keyword keeps every target; otherwise the name, target id or any extra search
        // keyword must contain it, ignoring case.
        val matchesKeyword = keyword.isEmpty() ||
                item.target.name.contains(keyword, ignoreCase = true) ||
                item.target.targetId.contains(keyword, ignoreCase = true) ||
                item.searchKeywords.any { it.contains(keyword, ignoreCase = true) }

        if (!matchesKeyword) continue

        // A header is added only when the letter differs from the last kept item, so input must be
        // sorted by letter: letters A, A, B, A give headers A, B, A.
        if (source == SearchSource.FRIENDS && lastLetter != item.letter) {
            result += FriendGroupHeader(item.letter)
            lastLetter = item.letter
        }
        result += item
    }
    return result
}

/**
 * 解析显示名称：remark 优先；无 remark 则用 nickname；nickname 也无则 fallbackName。
 */
fun resolveDisplayName(
    targetId: String,
    remark: String?,
    nickname: String?,
    fallbackName: () -> String = {
        NicknameResolver.formatShowIdText(targetId)
    },
): String {
    val trimmedRemark = remark?.trim()?.takeIf { it.isNotEmpty() }
    if (trimmedRemark != null) return trimmedRemark

    val trimmedNick = nickname?.trim()
        ?.takeIf { it.isNotEmpty() && it != targetId }
    if (trimmedNick != null) return trimmedNick

    return fallbackName()
}
